/*
 * Modal dialog that creates portfolio classification overrides in bulk for the instruments held in
 * the mass update context. The constructor builds the form first, with the typology panel, the
 * begin and end dates, the perimeter filter, the portfolio dual table and the instrument count
 * next to the command buttons, and only then creates the status handler. accept needs both a
 * typology description and a typology. If either is missing, handleErrors adds a placeholder
 * override to the shared MoSet, shows the check messages, then deletes it. Otherwise accept
 * creates one override in the shared MoSet for each pair of selected portfolio id and selected
 * instrument.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.datamgt.instrument.management.exception.components.BeginEndDatesPanel;
import com.brabetor.client.datamgt.instrument.management.exception.components.TypoPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Boite de dialogue permettant de créer en masse des exceptions de classification de portefeuille dans IN22
 */
class InstrumentMassUpdateExceptionDialog extends ATRDialog {

    /**
     * Shared editing context: new overrides are written into its MoSet, and that same set feeds
     * the status checks and the dual table.
     */
    private final MoPanelContext panelContext;
    private final MassUpdateComponantFactory componantFactory;
    /**
     * Supplies the selected instruments, the search date, the perimeter selection and the
     * portfolios that are preselected.
     */
    private final MassUpdateContext massUpdateContext;

    /**
     * Assigned in createPortfolioDualList during the constructor; accept reads the chosen
     * portfolio ids from it.
     */
    private PortfolioDualTableFunctor portfolioDualTableFunctor;
    private TypoPanel typoPanel;
    private BeginEndDatesPanel beginEndDatesPanel;
    /**
     * Created after createLayout, and used only by handleErrors.
     */
    private MoSetStatusHandler statusHandler;

    /**
     *
     * @param massUpdateContext context de la selection d'instrument à modifier
     * @param componantFactory factory des composants de la mise à jour en masse
     * @param panelContext le contexte du panel d'IN22
     * @param parent le parent du dialogue
     */
    InstrumentMassUpdateExceptionDialog(MassUpdateContext massUpdateContext,
                                        MassUpdateComponantFactory componantFactory,
                                        MoPanelContext panelContext,
                                        Component parent) {

        // Passing true makes the dialog modal, and its owner is the frame that contains the given
        // component.
        super(JComponentUtils.getParentFrameForComponent(parent),
                ATRResource.getString("portfolio.classification.override.add"), true);

        this.componantFactory = componantFactory;
        this.panelContext = panelContext;
        this.massUpdateContext = massUpdateContext;
        // Builds the layout first because it assigns typoPanel, beginEndDatesPanel and
        // portfolioDualTableFunctor, which accept and createAndSaveInstrumentException read later.
        createLayout();
        initMoSetStatusHandler();
    }

    private void initMoSetStatusHandler() {
        // Watches only PtfClassificationOverrideType objects in the panel MoSet, so the messages
        // shown concern overrides.
        statusHandler = new MoSetStatusHandler(panelContext.getMoSet(),
                new ObjectType[]{PtfClassificationOverrideType.INSTANCE},
                false, panelContext.getDescriptionHandler());
    }

    /**
     * Example: with 3 selected portfolios and 2 selected instruments, 6 overrides are created,
     * each with its own new id. If no portfolio is selected, nothing is created but the method
     * still returns true.
     */
    @Override
    protected boolean accept() {
        MoList selectedInstrumentMos = massUpdateContext.getSelectedInstrument();
        ManagedObject typologyMo = typoPanel.getSelectedValue().orElse(ManagedObject.NULL);
        ManagedObject typologyDescMo = typoPanel.getSelectedCategory();
        // Both a null category and ManagedObject.NULL are treated as no description and give a
        // null id.
        Integer typoDescrId = typologyDescMo == null || ManagedObject.NULL.equals(typologyDescMo)
                ? null
                : typologyDescMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);

        // The typology id is resolved from the selected value together with the description id,
        // and that description id can itself be null at this point.
        Integer typologieId = ManagedObject.NULL.equals(typologyMo)
                ? null
                : typoPanel.getTypologieId(typologyMo, typoDescrId);

        // If either id is missing, no real override is created; the placeholder in handleErrors
        // only produces the messages.
        if (typoDescrId == null || typologieId == null) {
            handleErrors(typoDescrId, typologieId);
            return false;
        }

        // Outer loop over portfolio ids, inner loop over instruments. The ids come from a Set, so
        // no portfolio is processed twice.
        portfolioDualTableFunctor.getSelectedPortfolios().forEach(portfolioId ->
                selectedInstrumentMos.forEach(intrumentMo -> createAndSaveInstrumentException(portfolioId,
                        intrumentMo.get(ATTRInstrumentType.ID), typoDescrId, typologieId))
        );
        return true;
    }

    // Crée une exception temporaire pour obtenir les messages de contrôle, puis la supprime
    private void handleErrors(Integer typoDescrId, Integer typologieId) {
        // Portfolio and instrument ids 1 and 1 are placeholders. What matters is that at least one
        // typology id is null, so the checks on overrides raise their messages.
        ManagedObject dummyMo = createAndSaveInstrumentException(1, 1, typoDescrId, typologieId);
        // Refreshes after the placeholder is added so that the handler's messages include it.
        statusHandler.refresh();
        if(statusHandler.hasMessages()){
            // Every override row in the message table is labelled "Global" and not by its own
            // content.
            JMoStatusTableDialog.init(panelContext.getMoSet(), statusHandler.getReportMessages(),
                    panelContext.getDescriptionHandler(), this)
                    .withSpecificStringifier(PtfClassificationOverrideType.INSTANCE,
                            (mo, moSet) -> "Global").get().showDialog();
        }
        // Deletes the placeholder whether or not there were messages, so it does not stay among
        // the overrides in the shared set.
        panelContext.getMoSet().delete(dummyMo.getKey());
    }

    private void createLayout() {
        // Sets a minimum size of 800 by 400 before packing.
        setMinimumSize(new Dimension(800, 400));
        final JPanel mainPanel = GUIGridPanelBuilder.init()
                .add(createTypoPanel()).newRow()
                .add(createDatesComponents()).newRow()
                .add(createPerimeterFilter())
                .getFilledPanel();

        // The form goes on the north side, the portfolio dual table in the center, and the
        // instrument count with the buttons on the south side.
        getMainContainer().add(mainPanel, BorderLayout.NORTH);
        getMainContainer().add(createPortfolioDualList(), BorderLayout.CENTER);
        getMainContainer().add(createLabelAndMergeWithCmdButtons(), BorderLayout.SOUTH);
        // Packs first so the size is known before the dialog is centered.
        pack();
        centerFrame();
    }

    @NotNull
    private JPanel createLabelAndMergeWithCmdButtons() {
        final JPanel southPanel = new JPanel(new BorderLayout());
        final JLabel nbInstrLabel = addNbInstrLabel();
        southPanel.add(nbInstrLabel, BorderLayout.WEST);
        southPanel.add(getPnCommand(), BorderLayout.EAST);
        return southPanel;
    }

    private JLabel addNbInstrLabel() {
        // The count is taken once, when the dialog is built, from the number of selected
        // instruments.
        final JLabel rowsSelectedLabel = new JLabel(ATRResource.getMessage("nbInstruments",
                massUpdateContext.getSelectedInstrument().size()));
        rowsSelectedLabel.setName("numberInstrumentsSelected");
        final Border border = rowsSelectedLabel.getBorder();
        // Adds a 5-pixel left margin inside a compound border, on top of the label's existing
        // border.
        Border margin = new EmptyBorder(0, 5, 0, 0);
        rowsSelectedLabel.setBorder(new CompoundBorder(border, margin));
        return rowsSelectedLabel;
    }

    private JPanel createTypoPanel() {
        typoPanel = new TypoPanel(panelContext);
        return typoPanel;
    }

    /**
     * The begin date defaults to the context's search date; the end date is left as the panel sets
     * it.
     */
    private JPanel createDatesComponents() {
        beginEndDatesPanel = new BeginEndDatesPanel(panelContext);
        Date searchDate = massUpdateContext.getSearchDate();
        beginEndDatesPanel.getBeginDateComboBox().setDate(searchDate);
        return beginEndDatesPanel;
    }

    private JPanel createPerimeterFilter() {
        JMoCheckBox fundInfundCheckbox = componantFactory.createFundinFundCheckBox();
        // Converts the context's fund-in-fund flag to a primitive boolean for the checkbox.
        fundInfundCheckbox.setSelected(BooleanUtils.getBoolean(massUpdateContext.getActivateFundinFund()));
        EntitiesChoicePanel perimeterPanel =
                componantFactory.createPerimeterPanel(true, false, fundInfundCheckbox);
        JPanel selectionPerimeterPanel = GUIGridPanelBuilder.init()
                .add(perimeterPanel).newRow()
                .add(fundInfundCheckbox).getFilledPanel();
        selectionPerimeterPanel.setBorder(
                BorderFactory.createTitledBorder(ATRResource.getString("IN22.perimeter.title")));

        // An absent perimeter key is passed on as null.
        Key key = massUpdateContext.getKey().orElse(null);
        // Restores the context's entity mode and key into the perimeter panel, using the shared
        // MoSet.
        perimeterPanel.getEntityChoiceSelectionManager().select(
                massUpdateContext.getEntityModeSelection(), key,
                panelContext.getMoSet(), false);
        return selectionPerimeterPanel;
    }

    private JPanel createPortfolioDualList() {
        // The same flag feeds the functor's source filter, and its negation is passed to the table
        // builder.
        boolean selectionEnable = massUpdateContext.isSelectionEnable();
        portfolioDualTableFunctor = new PortfolioDualTableFunctor(massUpdateContext.isSelectionEnable(),
                massUpdateContext.getPortfolioInPerimeterMos());
        return JMoDualTablePanelBuilder
                .init(PortfolioType.INSTANCE,
                        panelContext.getSelectionHandler(),
                        panelContext.getDescriptionHandler(),
                        panelContext.getMoSet(), !selectionEnable)
                .setSingleFunctor(portfolioDualTableFunctor).get();
    }

    /**
     * Each call consumes a new id from getNextId, including the placeholder created by
     * handleErrors. It creates the key in the MoSet, writes every field with update, and reads
     * both dates from the date panels at the moment of the call. It returns the object found in
     * the set under that key.
     */
    private ManagedObject createAndSaveInstrumentException(Integer portfolioId, Integer instrumentId, Integer typoDescrId, Integer typologieId) {
        MoSet moSet = panelContext.getMoSet();
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(PtfClassificationOverrideType.INSTANCE);
        Integer newId = panelContext.getMoAccess().getNextId(PtfClassificationOverrideType.INSTANCE);
        moBuilder.set(PtfClassificationOverrideType.ID, newId);
        Key key = moBuilder.getMo().getKey();
        moSet.create(key);
        moSet.update(key, PtfClassificationOverrideType.INSTR_ID, instrumentId);
        moSet.update(key, PtfClassificationOverrideType.PORTF_ID, portfolioId);
        moSet.update(key, PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescrId);
        moSet.update(key, PtfClassificationOverrideType.TYPOLOGY_ID, typologieId);
        moSet.update(key, PtfClassificationOverrideType.BEGIN_DATE, beginEndDatesPanel.getBeginDateComboBox().getDate());
        moSet.update(key, PtfClassificationOverrideType.END_DATE, beginEndDatesPanel.getEndDateComboBox().getDate());
        return moSet.findMo(key);
    }

    /**
     * Tracks which portfolios are associated, by portfolio id. The dual table reports each move
     * through addMo and removeMo.
     */
    private static class PortfolioDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {
        private final boolean selectionEnable;
        /**
         * Starts with the perimeter portfolios, so these appear associated when the dialog opens.
         */
        final Set<Integer> selectedPortfolioIds = new HashSet<>();

        PortfolioDualTableFunctor(boolean selectionEnable, Set<Integer> portfoliosInPerimeter) {
            this.selectionEnable = selectionEnable;
            selectedPortfolioIds.addAll(portfoliosInPerimeter);
        }

        @Override
        public ObjectType getLeadingObjectType() {
            // Returns null, meaning no leading object type.
            return null;
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            // The left and right tables both show code then name.
            builder.addColumn(PortfolioType.CODE);
            builder.addColumn(PortfolioType.NAME);
        }

        @Override
        public boolean isAssociated(ManagedObject portfolioMo) {
            return selectedPortfolioIds.contains(portfolioMo.get(PortfolioType.ID));
        }

        @Override
        public void addMo(ManagedObject portfolioMo) {
            selectedPortfolioIds.add(portfolioMo.get(PortfolioType.ID));
        }

        @Override
        public void removeMo(ManagedObject portfolioMo) {
            selectedPortfolioIds.remove(portfolioMo.get(PortfolioType.ID));
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            // The filter ignores the object it receives: every source portfolio passes when
            // selection is enabled, and none passes otherwise.
            return mo -> selectionEnable;
        }

        /**
         * Returns the live set, not a copy, so it reflects every add and remove made through the
         * table up to the moment accept reads it.
         */
        Set<Integer> getSelectedPortfolios(){
            return selectedPortfolioIds;
        }

    }
}
