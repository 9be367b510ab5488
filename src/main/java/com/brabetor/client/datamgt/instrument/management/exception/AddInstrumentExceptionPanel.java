/*
 * Swing panel that adds instrument classification exceptions as PtfClassificationOverride records.
 * The constructor loads the context's MoSet and copies its existing overrides into a local set. It
 * then builds a panel context on the shared set and lays out a typology selector, a choice between
 * one portfolio and a portfolio group, and begin and end dates. The combos share one selection
 * handler, and isModified and commit read the user's choices back through it. commit writes one
 * override into the context MoSet for each resolved portfolio.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.instrument.management.exception.components.BeginEndDatesPanel;
import com.brabetor.client.datamgt.instrument.management.exception.components.TypoPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AddInstrumentExceptionPanel extends AbstractJMoPanel {

    private final MoPanelContext instrumentExceptionContext;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Set taken from the context; commit creates the new overrides here, and the typology and date
     * panels are bound to it.
     */
    private MoSet moSet;
    /**
     * Copy holding only the override records; used only as the data source of editorFactory.
     */
    private MoSet localMoSet;
    private JMoEditorFactory editorFactory;

    private final Integer instrumentId;

    private static final Log LOG = LogFactory.getLog(AddInstrumentExceptionPanel.class);
    private TypoPanel typoPanel;
    private final MoPanelContext panelContext;
    private BeginEndDatesPanel beginEndDatesPanel;

    AddInstrumentExceptionPanel(MoPanelContext instrumentExceptionContext, Integer instrumentId) {
        this.instrumentExceptionContext = instrumentExceptionContext;
        moAccess = instrumentExceptionContext.getMoAccess();
        this.instrumentId = instrumentId;
        // Must run before loadData and the combo builders, which all use this moAccess.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        // Runs first because panelContext below is built on the moSet this assigns.
        loadData();
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        // The panel context wraps the shared moSet, not the local copy, and is editable.
        panelContext = MoPanelContextBuilder.init(moAccess, moSet)
            .withMoSelectionHandler(selectionHandler)
            .overrideMoDescriptionHandler(descriptionHandler)
            .withReadOnly(false)
            .getPanelContext();

        // Last, because the layout needs panelContext, selectionHandler, descriptionHandler and
        // localMoSet already set.
        createLayout();
    }

    @Override
    public boolean isModified() {

        ManagedObject typoDescrMo = typoPanel.getSelectedCategory();
        // An empty typology value becomes ManagedObject.NULL, so the check below compares with
        // equals rather than null.
        ManagedObject typoMo = typoPanel.getSelectedValue().orElse(ManagedObject.NULL);

        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject portfolioLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
        Date beginDate = beginEndDatesPanel.getBeginDateComboBox().getDate();

        // All four must hold: a category, a value, either a portfolio or a portfolio group, and a
        // begin date. The end date is not checked.
        if (typoDescrMo != null &&
            !ManagedObject.NULL.equals(typoMo) &&
            (portfolioMo != null || portfolioLotMo != null) &&
            beginDate != null) {
            return true;
        }
        LOG.debug("No typo characteristics or typo value or portfolio/portfolio group or a begin date a selected");
        return false;
    }

    @Override
    public boolean commit() {

        ManagedObject typoDescrMo = typoPanel.getSelectedCategory();
        ManagedObject typoMo = typoPanel.getSelectedValue().orElse(ManagedObject.NULL);

        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject portfolioLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
        Date beginDate = beginEndDatesPanel.getBeginDateComboBox().getDate();

        // Same condition as isModified; keep the two in step, or the panel could report changes
        // that commit refuses.
        if (typoDescrMo != null &&
            !ManagedObject.NULL.equals(typoMo) &&
            (portfolioMo != null || portfolioLotMo != null) &&
            beginDate != null) {

            Integer typoDescrId = (Integer) typoDescrMo.get((Field) TypologyDescriptionType.TYPOLOGY_DESCR_ID);
            // A selected portfolio takes precedence if a group is also selected.
            List<Integer> portfolioIds = getPortfolioIds(portfolioMo, portfolioLotMo);

            for (Integer portfolioId : portfolioIds) {
                ManagedObjectBuilder builder = ManagedObjectBuilder.init(PtfClassificationOverrideType.INSTANCE);
                // A fresh id per portfolio, so a group of 4 portfolios yields 4 separate
                // overrides.
                Integer newId = moAccess.getNextId(PtfClassificationOverrideType.INSTANCE);
                builder.set((Field) PtfClassificationOverrideType.ID, newId);
                Key key = builder.getMo().getKey();
                // The record is created first so that the field updates below have a key to
                // target.
                moSet.create(key);

                moSet.update(key, (Field) PtfClassificationOverrideType.INSTR_ID, instrumentId);
                moSet.update(key, (Field) PtfClassificationOverrideType.PORTF_ID, portfolioId);
                moSet.update(key, (Field) PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescrId);
                // typoPanel resolves the typology id from the chosen value and its description id.
                moSet.update(key, (Field) PtfClassificationOverrideType.TYPOLOGY_ID, typoPanel.getTypologieId(typoMo, typoDescrId));
                moSet.update(key, (Field) PtfClassificationOverrideType.BEGIN_DATE, beginDate);
                // The end date is stored as the combo returns it, null included.
                moSet.update(key, (Field) PtfClassificationOverrideType.END_DATE, beginEndDatesPanel.getEndDateComboBox().getDate());
            }

            // Returns true even when a group has no portfolios and nothing was created.
            return true;
        }
        LOG.debug("No typo characteristics or typo value or portfolio/portfolio group or a begin date a selected");
        return false;
    }

    /**
     * With a portfolio, returns just its id. Otherwise it gathers the distinct portfolio ids of
     * the composition rows linked to the group, which assumes portfolioLotMo is non-null; commit's
     * check ensures that. Example: rows (lot 7, ptf 12), (lot 7, ptf 3), (lot 7, ptf 12) give [3,
     * 12].
     */
    private List<Integer> getPortfolioIds(ManagedObject portfolioMo, ManagedObject portfolioLotMo) {
        List<Integer> portfolioIds = new ArrayList<>();

        if (portfolioMo != null) {
            portfolioIds.add((Integer) portfolioMo.get((Field) PortfolioType.ID));
        } else {
            portfolioIds.addAll(moSet.getAll(PortfolioLotCompoType.INSTANCE, new MoFieldFilter((Field) PortfolioLotCompoType.PORTFOLIO_LOT_ID, portfolioLotMo.get((Field) PortfolioLotType.ID)))
                .getUniqueValues((Field) PortfolioLotCompoType.PORTFOLIO_ID));
            // Ascending order makes commit assign new ids in portfolio-id order.
            portfolioIds.sort(Integer::compareTo);
        }

        return portfolioIds;
    }

    @Override
    protected void loadData() {
        moSet = instrumentExceptionContext.getMoSet();
        // Local set built with the user's locale from only the override records of moSet.
        localMoSet = MoSetBuilder.init(moAccess.getLocale())
            .addAll(MoSetUtils.getAllMos(moSet, new ObjectType[]{PtfClassificationOverrideType.INSTANCE}))
            .getMoSet();
    }

    protected void createLayout() {
        setName("AddExceptionExceptionPanel");

        setLayout(new BorderLayout());

        // Shares selectionHandler, so choices made in combos built from this factory are visible
        // to isModified and commit.
        editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
        typoPanel = new TypoPanel(panelContext);

        beginEndDatesPanel = new BeginEndDatesPanel(panelContext);

        // Three rows: typology, portfolio selection, then the dates.
        JPanel exceptionMainPanel = GUIGridPanelBuilder.init()
            .add(typoPanel)
            .newRow()
            .add(createPortfolioSelectionPanel())
            .newRow()
            .add(beginEndDatesPanel)
            .getFilledPanel();

        add(exceptionMainPanel);
    }

    /**
     * Builds two radio-selectable combos, one for a portfolio group and one for a single
     * portfolio, and returns them inside a titled section.
     */
    private JComponent createPortfolioSelectionPanel() {
        PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory)
            .withoutShortcuts()
            .withName("addExceptionPortfoliosCombo")
            .get(moAccess, selectionHandler);
        // The cast is required because EntityRadioSelection takes an AbstractEntityPanel.
        EntityRadioSelection ptfRadioSelection = new EntityRadioSelection((AbstractEntityPanel) portfPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

        PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory)
            .withoutShortcut()
            .withName("addExceptionPortfolioGroupsCombo")
            .get(moAccess, selectionHandler);

        EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

        GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        guiGridRadioButtonPanelBuilder.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection)
            .newRow()
            .addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection);

        // Button indexes follow the addRadioButton order: 0 is the group option and 1 the single
        // portfolio option.
        JRadioButton portfolioLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
        portfolioLotRadioBtn.setName("addExceptionPortfolioLotRadioBtn");
        JRadioButton onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
        onePortfolioRadioBtn.setName("addExceptionOnePortfolioRadioBtn");

        // Both combos are adjusted in one call, so they get the same size handling.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfPanel.getCombo(), portfolioGroupPanel.getCombo()}, 200);

        return GUIGridPanelBuilder.init()
            .add(guiGridRadioButtonPanelBuilder.getPanel(0))
            .getSectionPanel("IN20.portfolioSelection", true);
    }
}
