/*
 * Lets the user choose a scope (all portfolios, a portfolio lot, one portfolio or an asset-class
 * lot), a portfolio configuration, an attribution frequency, a date range and optionally a
 * conversion currency, then press View to load attribution performance rows into a table. The
 * constructor's order matters: loadData fills moSet, then the selection handler, table and editor
 * factory are built on it, init creates the wrapper and combos, and createLayout lays them out.
 * Every choice is recorded in the shared selectionHandler. loadResults checks those choices with
 * isFieldsFilled, and refreshPerfEffects calls the RestitutionWrapper method for the selected
 * scope and puts the rows in the table inside tpPanel.
 */
package com.brabetor.attrib.client.panels.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.typology.manager.TypologiesManager;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.eqafia.ws.RestitutionEquityService;
import com.brabetor.metamodel.param.AssetClassLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class MultiplePtfRestitutionBrinsonPanel extends AbstractJMoPanel {
    /**
     * The logger is keyed to the frame class, not this panel, so its debug output appears under
     * the frame's category.
     */
    private static final Log log = LogFactory.getLog(MultiplePtfRestitutionBrinsonFrame.class);

    // date panel
    private final GUIDateComboBox cmBeginDate = new GUIDateComboBox();
    /**
     * Both date combos are set to today in init; if either returns a null date, isFieldsFilled
     * rejects the criteria.
     */
    private final GUIDateComboBox cmEndDate = new GUIDateComboBox();

    // combo box

    private JMoComboBox frequencyCombo;
    private JMoComboBox configCombo;
    private JMoComboBox currencyConverterCombo;
    /**
     * Holds only the results table, which loadResults places in its center and refreshPerfEffects
     * removes at the start of each refresh.
     */
    private final JPanel tpPanel = new JPanel(new BorderLayout());
    private final RestitutionEquityService restitutionEquityService;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;

    /**
     * Created in init; it serves both the performance queries and the portfolio-configuration
     * lookup that runs when a portfolio is selected.
     */
    private RestitutionWrapper restitutionWrapper;

    /**
     * Rows from the latest View; replaced on every refresh, and set to an empty list when the
     * service call throws.
     */
    private Collection<AttribPerf> listPerfs;
    private boolean firstTime = true;

    // checkBox
    private JCheckBox cbCurrency;

    /**
     * Filled by loadData and shared with the table and editor factory. Its
     * ATTRLinkAttrPtfBenchType entries are replaced each time a portfolio is selected, and the
     * configuration filter reads them.
     */
    private MoSet moSet;
    private final JMoEditorFactory editorFactory;
    /**
     * The four scope buttons are assigned in createPortfolioSelectionPanel and stay null until
     * createLayout calls it, which the configuration filter checks for.
     */
    private JRadioButton portfolioLotRadioBtn;
    private JRadioButton onePortfolioRadioBtn;
    private JRadioButton assetClassLotRadioBtn;
    private JRadioButton allPortfolioRadioBtn;
    private final MultipleTableRestitution multipleTableRestitution;


    MultiplePtfRestitutionBrinsonPanel(final MoAccess moAccess,
                                       final TypologiesManager typologiesCache,
                                       final RestitutionEquityService restitutionEquityService) {
        this.restitutionEquityService = restitutionEquityService;
        this.moAccess = moAccess;

        // Called before loadData, so it precedes the portfolio query run there.
        moAccess.useFiltering(PortfolioType.INSTANCE);


        cmBeginDate.setName("beginDateCombo");
        cmEndDate.setName("endDateCombo");
        // loadData must come before the next lines: the table and editor factory are built on
        // moSet, which would otherwise still be null.
        loadData();

        selectionHandler = new MoSelectionHandler();
        multipleTableRestitution = new MultipleTableRestitution(moAccess, moSet, typologiesCache, selectionHandler);
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        // init must precede createLayout, which places the combos that init creates.
        // createCurrencyComponents calls setEnabled on the currency combo and would throw a
        // NullPointerException if that combo were still null.
        init();

        createLayout();

        setMinimumSize(new Dimension(700, 500));
        setPreferredSize(new Dimension(800, 600));
    }


    @Override
    protected void loadData() {
        // Builds moSet from cached typologies (frequencies, configurations and currencies with
        // their Lg types, users, valuation points) plus three queries: portfolios meeting the
        // attribution-without-GIPS constraint with only code and name, portfolio lots with all
        // attributes, and asset-class lots with only their name.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{
                        TFrequencyLgType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TPortfConfigLgType.INSTANCE,
                        TPortfConfigType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TechUserType.INSTANCE,
                        TValuationPointType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.CODE).select(PortfolioType.NAME),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(),
                        moAccess.startQuery(AssetClassLotType.INSTANCE).select(AssetClassLotType.NAME)}))
                .getMoSet();
    }

    /**
     * Places the selection grid at the north. The grid holds the scope radio panel across four
     * columns, then rows for configuration, frequency and the two dates, then the currency
     * checkbox and combo beside the View button. The results area goes in the center.
     */
    protected void createLayout() {
        createCurrencyComponents();
        setLayout(new BorderLayout());

        cmBeginDate.setPreferredSize(new Dimension(100, 20));
        cmEndDate.setPreferredSize(new Dimension(100, 20));
        // Middle Panel
        final JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(createPortfolioSelectionPanel(), 4, new Insets(5, 0, 5, 5))
                .newRow()
                .add(ATRResource.getString("RestitutionPanel.Label.PortfConfig"), configCombo)
                .newRow()
                .add(ATRResource
                        .getString("MultiplePtfRestitutionFrame.lbFrequency"), frequencyCombo)
                .newRow()
                .add(ATRResource.getString("MultiplePtfRestitutionFrame.lbBeginDate"), cmBeginDate)
                .add(ATRResource.getString("MultiplePtfRestitutionFrame.lbEndDate"), cmEndDate)
                .newRow()
                .add(cbCurrency).add(currencyConverterCombo)
                .add(createViewButton(), 2)
                .getFilledPanel();

        // Resizing runs after the grid is built, giving both wide combos the same 440x20 size.
        JComponentUtils.resizeComponent(configCombo, new Dimension(440, 20));
        JComponentUtils.resizeComponent(frequencyCombo, new Dimension(440, 20));
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ApplyTo")));
        add(selectionPanel, BorderLayout.NORTH);

        // tpPanel starts empty; the table appears only after the first valid View.
        add(tpPanel, BorderLayout.CENTER);
    }

    /**
     * The panel is read-only: nothing is ever reported as modified, and commit saves nothing.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    private JPanel createViewButton() {
        final JButton viewBtn = new JButton
                (ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        // loadResults runs synchronously on the Swing event thread when the button is pressed.
        viewBtn.addActionListener(e -> loadResults());
        viewBtn.setEnabled(true);
        return GUIGridPanelBuilder.initAnchorRight().add(viewBtn).getFilledPanel();
    }


    private void createCurrencyComponents() {
        cbCurrency = new JCheckBox(ATRResource.getString("RestitutionPanel.Label.Currency"));
        // Checking the box enables the currency combo and unchecking disables it; while it is
        // unchecked, getSelectedCurrencyId passes null as the currency id.
        cbCurrency.addActionListener(e -> currencyConverterCombo.setEnabled(cbCurrency.isSelected()));
        cbCurrency.setSelected(false);
        // Starts disabled to match the unchecked box.
        currencyConverterCombo.setEnabled(false);
    }

    private void init() {
        // Creates the wrapper and the three selection combos. Each combo records its choice in
        // selectionHandler under its own type, which is where refreshPerfEffects reads it.
        restitutionWrapper = new RestitutionWrapper(moAccess, restitutionEquityService);
        currencyConverterCombo = editorFactory.getSelectionComboBox(
                TCurrencyType.ID, MoFilter.ALL, false,
                new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));

        // Only frequencies that TFrequencyUtils.isAttributionPeriod accepts are offered.
        frequencyCombo = editorFactory.getSelectionComboBox(
                TFrequencyType.ID, periodMo -> TFrequencyUtils.isAttributionPeriod(periodMo), false,
                new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));

        // The configuration filter depends on the scope. All configurations are offered for the
        // all-portfolios and lot scopes. For a single portfolio or an asset-class lot, only
        // configurations with a matching ATTRLinkAttrPtfBenchType entry in moSet are offered. For
        // example, after selecting a portfolio whose links carry configuration ids 3 and 7, only
        // those two stay listed.
        configCombo = editorFactory.getSelectionComboBox(
                TPortfConfigType.ID, portfolioConfigMo -> {
                    // Until createPortfolioSelectionPanel assigns the buttons, every configuration
                    // passes.
                    if (allPortfolioRadioBtn == null) {
                        return true;
                    }
                    if (portfolioLotRadioBtn.isSelected() || allPortfolioRadioBtn.isSelected()) {
                        return true;
                    }
                    // Looks up links whose configuration id equals this entry's id; an empty
                    // result hides the entry.
                    final MoList congigList = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE,
                            ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                            portfolioConfigMo.get(TPortfConfigType.ID));
                    return congigList.isNotEmpty();
                }, false,
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));

        // One Date instance sets both combos, so the range starts as the single day of today.
        final Date scrDate = new Date();
        cmBeginDate.setDate(scrDate);
        cmEndDate.setDate(scrDate);
    }


    /**
     * Clears the table and detaches it from tpPanel, then calls the wrapper method for the
     * selected scope and loads the returned rows into the table model. An error from the call is
     * shown in a dialog and leaves the table empty; an empty result shows the no-data dialog.
     */
    private void refreshPerfEffects() {
        multipleTableRestitution.clean();
        // tpPanel holds nothing but the table, so any component present means the table is
        // attached and must be removed.
        if (tpPanel.getComponentCount() > 0) {
            tpPanel.remove(multipleTableRestitution.getTbComposition());
        }
        // The right to see all results is passed to each wrapper call.
        final boolean viewAllResults = moAccess.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
        // get state of toogle buttons
        try {
            // Each branch reads the last selections from selectionHandler, and isFieldsFilled has
            // already checked that the ones a branch needs are non-null. The lot branch also
            // passes the user id last, the all-portfolios branch passes it first, and the
            // asset-class-lot branch passes no configuration.
            if (portfolioLotRadioBtn.isSelected()) {
                final ManagedObject lotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
                listPerfs = restitutionWrapper.getAttribPerfForPortfLot(
                        lotMo.get(PortfolioLotType.ID),
                        selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE).get(TPortfConfigType.ID),
                        selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE).get(TFrequencyType.ID),
                        getSelectedBeginDate(), getSelectedEndDate(), getSelectedCurrencyId(),
                        viewAllResults, this, moAccess.getUserId()
                );
            } else if (onePortfolioRadioBtn.isSelected()) {
                final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                listPerfs = restitutionWrapper.getAttribPerfsForaPortfolio(portfMo.get(PortfolioType.ID),
                        selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE).get(TPortfConfigType.ID),
                        selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE).get(TFrequencyType.ID),
                        getSelectedBeginDate(), getSelectedEndDate(), getSelectedCurrencyId(),
                        viewAllResults, this);
            } else if (allPortfolioRadioBtn.isSelected()) {
                listPerfs = restitutionWrapper.getAttribPerfForAllPortfs(moAccess.getUserId(),
                        selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE).get(TPortfConfigType.ID),
                        selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE).get(TFrequencyType.ID),
                        getSelectedBeginDate(), getSelectedEndDate(), getSelectedCurrencyId(),
                        viewAllResults, this);
            } else if (assetClassLotRadioBtn.isSelected()) {
                final ManagedObject lotMo = selectionHandler.getLastSelectedMo(AssetClassLotType.INSTANCE);
                listPerfs = restitutionWrapper.getAttribPerfForAssetClassLot(
                        lotMo.get(AssetClassLotType.ID),
                        selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE).get(TFrequencyType.ID),
                        getSelectedBeginDate(), getSelectedEndDate(), getSelectedCurrencyId(),
                        viewAllResults, this);
            }
        } catch (final Exception e) {
            // Any exception yields an empty list, so the no-data dialog and the table update below
            // still run.
            listPerfs = new ArrayList<>(0);
            ExceptionDialog.showException(e);
        }
        if (listPerfs.isEmpty()) {
            MessageDialog.showNoDataDialog(this);
        }
        log.debug("listperf :" + listPerfs.toString());
        // The table model receives a new Vector built from the rows.
        multipleTableRestitution.getMlComposition().setData(new Vector<>(listPerfs));
    }

    private Date getSelectedBeginDate() {
        if (cmBeginDate.getDate() == null) {
            // A missing begin date falls back to DateUtils.MIN_DATE with its time removed.
            return DateUtils.removeTimeFromDate(DateUtils.MIN_DATE);
        }
        return cmBeginDate.getDate();
    }

    private Date getSelectedEndDate() {
        final Date scrDate = new Date();
        // A missing end date falls back to today with its time removed.
        if (cmEndDate.getDate() == null) {
            return DateUtils.removeTimeFromDate(scrDate);
        }
        return cmEndDate.getDate();
    }


    /**
     * Returns true only if all of these hold: both dates and a frequency are set, and a currency
     * is chosen when conversion is ticked. The selected scope must also have what its query needs:
     * all portfolios needs a configuration, asset-class lot needs only a lot, and portfolio lot
     * and single portfolio need a configuration plus the lot or portfolio. With no scope selected
     * it returns false.
     */
    private boolean isFieldsFilled() {
        if (cmBeginDate.getDate() == null) {
            return false;
        }
        if (cmEndDate.getDate() == null) {
            return false;
        }
        if (selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE) == null) {
            return false;
        }
        if (cbCurrency.isSelected() && selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE) == null) {
            return false;
        }
        if (allPortfolioRadioBtn.isSelected()) {
            return selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE) != null;
        }
        if (assetClassLotRadioBtn.isSelected()) {
            return selectionHandler.getLastSelectedMo(AssetClassLotType.INSTANCE) != null;
        }
        if (portfolioLotRadioBtn.isSelected()) {
            if (selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE) == null) {
                return false;
            }
            return selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE) != null;
        }
        if (onePortfolioRadioBtn.isSelected()) {
            if (selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE) == null) {
                return false;
            }
            return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) != null;
        }
        return false;
    }

    /**
     * Validates the criteria, then clears and refills the table and re-attaches it to tpPanel;
     * revalidate runs either way so the layout reflects the change.
     */
    private void loadResults() {
        if (!isFieldsFilled()) {
            MessageDialog.showCritereIncompletedDialog(this);
        } else {
            multipleTableRestitution.getTbComposition().getTable().removeAll();
            refreshPerfEffects();
            // Re-added here because refreshPerfEffects removed it.
            tpPanel.add(multipleTableRestitution.getTbComposition(), BorderLayout.CENTER);
            if (firstTime) {
                firstTime = false;
            }
        }
        revalidate();
    }

    /**
     * Returns null when the conversion box is unchecked. Otherwise it returns the id of the last
     * selected currency, which isFieldsFilled has checked is present.
     */
    private Integer getSelectedCurrencyId() {
        if (cbCurrency.isSelected()) {
            return selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE).get(TCurrencyType.ID);
        }
        return null;
    }


    /**
     * Builds the four scope radio buttons, each with its own selector panel, and wires them to
     * selectionHandler and the configuration combo. The radio order fixes the indices read back
     * below: 0 all portfolios, 1 portfolio lot, 2 single portfolio, 3 asset-class lot.
     */
    private JPanel createPortfolioSelectionPanel() {
        final PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        final JMoFilterableCombo portfolioCombo = portfPanel.getCombo();

        // On each non-null portfolio selection, the portfolio's configurations replace the link
        // entries in moSet. The configuration combo is then refreshed so its filter re-reads them,
        // and its first entry is selected when any exist. A null selection leaves the previous
        // links in place.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
            if (portfMo != null) {
                final List<ManagedObject> portfConfigs = restitutionWrapper.getPortfConfigs(portfMo);
                moSet.reset(ATTRLinkAttrPtfBenchType.INSTANCE, portfConfigs);
                configCombo.refresh();
                if (!portfConfigs.isEmpty()) {
                    configCombo.setSelectedIndex(0);
                }
            }
        });

        // When this radio becomes selected, the last portfolio chosen is selected again through
        // selectionHandler.
        final EntityRadioSelection ptfRadioSelection = createEntityRadioSelection(portfPanel, PortfolioType.INSTANCE);

        final PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        final JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();

        final EntityRadioSelection ptfLotRadioSelection = createEntityRadioSelection(portfolioGroupPanel, PortfolioLotType.INSTANCE);

        // Both combos are sized together.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo, portfolioLotCombo});
        final JPanel assetClassLotPanel = createAssetClassLotPanel();
        final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

        guiGridRadioButtonPanelBuilder.
                addRadioButton(ATRResource.getString("AllPortfolios"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow().
                addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection).newRow().
                addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection).newRow().
                addRadioButton(ATRResource.getString("AnalysisPerformancePanel.Rubric.AssetClassLot"), assetClassLotPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);


        // Re-runs the configuration filter after a scope change; it is attached to the
        // all-portfolios, lot and asset-class-lot buttons.
        final ActionListener radioButtonListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                configCombo.refresh();
            }

        };
        allPortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
        allPortfolioRadioBtn.setName("allPortfolioRadioBtn");
        allPortfolioRadioBtn.addActionListener(radioButtonListener);
        portfolioLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
        portfolioLotRadioBtn.setName("portfolioLotRadioBtn");
        portfolioLotRadioBtn.addActionListener(radioButtonListener);
        onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
        onePortfolioRadioBtn.setName("onePortfolioRadioBtn");
        assetClassLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(3);
        assetClassLotRadioBtn.setName("assetClassLotRadioBtn");
        assetClassLotRadioBtn.addActionListener(radioButtonListener);
        return GUIGridPanelBuilder.init().add(guiGridRadioButtonPanelBuilder.getPanel(2)).getPanel();
    }

    @NotNull
    private EntityRadioSelection createEntityRadioSelection(final JPanel panel, final ObjectType instance) {
        return new EntityRadioSelection(panel, selected -> {
            if (selected) {
                final ManagedObject mo = selectionHandler.getLastSelectedMo(instance);
                if (mo != null) {
                    selectionHandler.forceSelect(mo);
                }
            }
        });
    }

    private JPanel createAssetClassLotPanel() {
        final JMoFilterableCombo assetClassLotCombo = createAssetClassLotCombo();
        // The combo gets five-pixel insets on its left and right.
        return GUIGridPanelBuilder.init().add(assetClassLotCombo, new Insets(0, 5, 0, 5)).getFilledPanel();
    }

    private JMoFilterableCombo createAssetClassLotCombo() {
        return editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(AssetClassLotType.NAME));
    }
}
