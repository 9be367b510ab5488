/*
 * Shows fixed-income attribution results for one portfolio and configuration in a Swing panel,
 * with an optional header of configuration, benchmark and classification. Static factories pick a
 * concrete subclass from the result type; constructors fill the shared moSet and calc option
 * values, either from queries through moAccess or from a simulation set passed in, then build the
 * layout through the subclass hook. updateDisplayedResult looks up the latest result, reloads its
 * related objects into moSet and only then selects it, so the listeners registered on the
 * selection handler can retitle the border and refresh the header from moSet. configId is mutable
 * and read at call time by the listeners and the carve-out context.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.DateUtils.minDate;
import static com.brabetor.metamodel.segmentation.UdHierarchyType.ANCESTOR_ID;
import static com.brabetor.metamodel.segmentation.UdHierarchyType.GROUP_ID;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonReturnsSummaryBuilder;
import com.brabetor.attrib.client.panels.restitution.brinson.data.RealFiaBrinsonRestitutionData;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.FIACalculationOptionInfoDialog;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.FiaClassifPanelUtils;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public abstract class FixedIncomeResultsPanel extends JPanel {

    /**
     * Shared with subclasses; every query, cache read and operation of the panel goes through it.
     */
    protected final MoAccess moAccess;

    private final boolean isSynthesis;
    protected final MoDescriptionHandler descriptionHandler;

    private final Integer portfId;

    /**
     * Not final because updateDisplayedResult overwrites it; listeners and
     * RestitutionFIAConfigContext read the current value when they run, not the one given at
     * construction.
     */
    private Integer configId;

    private final ObjectType resultType;

    private final MoSelectionHandler selectionHandler;

    /**
     * The same Floor instance is handed to the builder in createLayout, so setFloor changes this
     * instance in place rather than replacing it.
     */
    private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();

    /**
     * Taken from the result type's additional data; it supplies the field descriptors (portfolio,
     * configuration, benchmark, segment, date, frequency) that every query and listener here reads
     * from a result object.
     */
    private final AttrResult attrResult;

    private final MoList calcOptionValueMos;

    private final boolean simulation;

    /**
     * Holds every object the panel and its listeners display; filled once at construction and
     * partly reset by loadDataForConfig on each new result.
     */
    private final MoSet moSet;

    /**
     * Null for the non-simulation constructor; only read when simulation is true, apart from being
     * passed on to the title helper.
     */
    private final AttributionParameters parameters;

    private JPanel resultsPanel;
    private TitledBorder resultsPanelBorder;
    private JMoComboBox configCombo;
    private JTextField bmkTextField;
    private JTextField classifTextField;

    /**
     * Successive-spread effects get SuccessiveSpreadSummaryPanel; any other result type, key rates
     * included, falls back to KeyRatesSummaryPanel.
     */
    public static FixedIncomeResultsPanel initialise(Integer portfId, Integer tPortfConfigId, ObjectType resultType,
            MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isSynthesis) {
        if (AttxPerfEffectsType.INSTANCE.equals(resultType)) {
            return new SuccessiveSpreadSummaryPanel(portfId, tPortfConfigId, selectionHandler, moAccess, isSynthesis);
        } else {
            return new KeyRatesSummaryPanel(portfId, tPortfConfigId, selectionHandler, moAccess, isSynthesis);
        }
    }

    /**
     * The successive-spread branch does not receive portfolioId; only the key-rates panel is given
     * it.
     */
    public static FixedIncomeResultsPanel initialiseForSimulation(int portfolioId, int configId, ObjectType resultType,
            MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet rootMoSet, List<ManagedObject> calculOptionValueMos,
            AttributionParameters parameters, boolean isSynthesis) {
        FixedIncomeResultsPanel restitutionFIASummaryBuilder;
        if (AttxPerfEffectsType.INSTANCE.equals(resultType)) {
            restitutionFIASummaryBuilder = new SuccessiveSpreadSummaryPanel(configId, selectionHandler, moAccess, calculOptionValueMos, rootMoSet,
                    parameters, isSynthesis);
        } else {
            restitutionFIASummaryBuilder = new KeyRatesSummaryPanel(portfolioId, configId, selectionHandler, moAccess, calculOptionValueMos, rootMoSet,
                    parameters, isSynthesis);
        }
        return restitutionFIASummaryBuilder;
    }

    /**
     * Returns null for any result type other than key-rate effects, so callers must check the
     * result before adding it to a container.
     */
    public static FixedIncomeResultsPanel initialiseForSynthesis(int portfolioId, int configId, ObjectType resultType,
            MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet rootMoSet, List<ManagedObject> calculOptionValueMos,
            AttributionParameters parameters, boolean isSynthesis) {
        FixedIncomeResultsPanel restitutionFIASummaryBuilder = null;
        if (AttxKeyRatesEffectsType.INSTANCE.equals(resultType)) {
            restitutionFIASummaryBuilder = new KeyRatesSummaryPanel(portfolioId, configId, selectionHandler, moAccess, calculOptionValueMos, rootMoSet,
                    parameters, isSynthesis);
        }
        return restitutionFIASummaryBuilder;
    }

    public static FixedIncomeResultsPanel initialisePriceIncome(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler,
            MoAccess moAccess) {
        return new PriceIncomePanel(portfId, tPortfConfigId, selectionHandler, moAccess);
    }

    public static FixedIncomeResultsPanel initialisePriceIncomeForSimulation(Integer portfolioId, Integer configId,
            List<ManagedObject> calculOptionValueMos, MoSet resulMoSet, AttributionParameters parameters, MoSelectionHandler selectionHandler,
            MoAccess moAccess) {
        return new PriceIncomePanel(portfolioId, configId, selectionHandler, calculOptionValueMos, resulMoSet, parameters, moAccess);
    }

    /**
     * Non-simulation path: the order matters, since initCalcOptionValueMos and loadData read
     * portfId and configId, and createLayout needs both calcOptionValueMos and moSet, so it must
     * run last.
     */
    FixedIncomeResultsPanel(Integer portfId, Integer configId, ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess,
            boolean isSynthesis) {
        this.portfId = portfId;
        this.configId = configId;
        this.moAccess = moAccess;
        this.isSynthesis = isSynthesis;
        simulation = false;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = selectionHandler;
        resultType = objectType;
        attrResult = resultType.getAdditionalData(AttrResult.ID);
        calcOptionValueMos = initCalcOptionValueMos();
        moSet = loadData();
        // Parameters are absent here; this panel resolves its portfolio from the selection handler
        // instead.
        parameters = null;
        createLayout();
    }

    /**
     * Simulation path: nothing is queried; the caller's result set becomes moSet and the given
     * option values are wrapped in a new MoList, so the layout shows exactly the simulated data.
     */
    FixedIncomeResultsPanel(Integer portfId, Integer configId, ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess,
            List<ManagedObject> calculOptionValueMos, MoSet simulationMoSet, AttributionParameters parameters, boolean isSynthesis) {
        this.portfId = portfId;
        this.configId = configId;
        this.moAccess = moAccess;
        this.parameters = parameters;
        this.isSynthesis = isSynthesis;
        simulation = true;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = selectionHandler;
        resultType = objectType;
        attrResult = resultType.getAdditionalData(AttrResult.ID);
        this.calcOptionValueMos = new MoList(calculOptionValueMos);
        moSet = simulationMoSet;
        createLayout();
    }

    /**
     * Passes a fixed second argument of 0.0001 along with the requested floor value.
     */
    public void setFloor(double doubleValue) {
        floor.setValue(doubleValue, 0.0001);
    }

    /**
     * Currencies with their valuation points are loaded into the cache first so that getFromCache
     * below can return them.
     */
    private MoSet loadData() {
        moAccess.loadCurrenciesWithValuationPoint();

        // Combines cached typology objects, the currency valuation point of the
        // portfolio/benchmark link matching both configId and portfId, and the initial objects of
        // calc option link targets into one set.
        return MoSetBuilder
                .init()
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TValuationPointType.INSTANCE, TPortfConfigType.INSTANCE,
                        TPortfConfigLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                                and(equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId), equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)))
                                .select(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID))).addAll(getOptionsInitialMos()).getMoSet();
    }

    /**
     * Each link field of CalcOptionType contributes its target type's initial objects, but only
     * when that target's table is known to the extended repository; link targets from unknown
     * tables are skipped.
     */
    private List<ManagedObject> getOptionsInitialMos() {
        ObjectTypesRepository repository = ExtendedBrabetorTypeRepository.get();
        List<ManagedObject> initialMos = new ArrayList<ManagedObject>();
        for (Field field : CalcOptionType.INSTANCE.getFields()) {
            if (field instanceof LinkField) {
                ObjectType targetType = ((LinkField) field).getTargetType();
                if (repository.findObjectTypeFromTable(targetType.getTableName()) != null) {
                    initialMos.addAll(targetType.getInitialMos());
                }
            }
        }
        return initialMos;
    }

    /**
     * Synthesis mode delegates to the Brinson summary builder with fixed-income data and the
     * option values; otherwise the subclass hook builds the panel from a builder that shares the
     * floor.
     */
    private void createLayout() {
        setLayout(new BorderLayout());
        if (isSynthesis) {
            resultsPanel = RestitutionBrinsonReturnsSummaryBuilder.initialise(selectionHandler, descriptionHandler, moSet,
                    new RealFiaBrinsonRestitutionData(), true, calcOptionValueMos).getSummaryReturnPanel();
        } else {
            SummaryRestitutionPanelBuilder builder = SummaryRestitutionPanelBuilder.init(moSet, selectionHandler, descriptionHandler);
            builder.setFloor(floor);
            resultsPanel = createResultPanel(builder, calcOptionValueMos);
        }
        String title = ATRResource.getString("results");
        // Adds the currency ISO code to the title, resolved from moSet, or from parameters in
        // simulation.
        title = FiaClassifPanelUtils.getTitleWithCurrencyWithIsoCode(title, moSet, parameters, simulation, configId);
        resultsPanelBorder = BorderFactory.createTitledBorder(title);
        resultsPanel.setBorder(resultsPanelBorder);
        resultsPanel.setName("resultsPanel");
        add(resultsPanel, BorderLayout.CENTER);
        // Registered after the border exists, because the listener rewrites its title and colour.
        createResultListener();
    }

    /**
     * Optional header placed above the results; each call builds new header components and
     * registers another selection listener.
     */
    public void showInformation() {
        JPanel infoPanel = createInformationPanel(moSet, selectionHandler);
        add(infoPanel, BorderLayout.NORTH);
    }

    /**
     * The new configId is stored even when the lookup is skipped, so later titles and the
     * carve-out context follow it. A result is looked up only when portfId, frequId, endDate and
     * configId are all non-null; otherwise, or when no result is found, the selection for the
     * result type is cleared and null is returned.
     */
    public ManagedObject updateDisplayedResult(final Integer frequId, Integer configId, final Date endDate, final Date approvalToDate) {
        this.configId = configId;
        if (portfId != null && frequId != null && endDate != null && configId != null) {
            ManagedObject resultMo = loadResult(frequId, configId, endDate, approvalToDate);
            if (resultMo != null) {
                // Related objects are loaded before selecting, because selection listeners
                // immediately read benchmark, segment and carve-out data from moSet.
                loadDataForConfig(resultMo, configId);
                selectionHandler.select(resultMo);
                return resultMo;
            }
        }
        selectionHandler.clearSelection(resultType);
        return null;
    }

    /**
     * Subclass hook called from the constructor via createLayout, so implementations run before
     * subclass fields are initialised.
     */
    protected abstract JPanel createResultPanel(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos);

    /**
     * Lays out a first row with the configuration combo, the calc option info button and the
     * carve-out button, then benchmark and classification rows each spanning four cells.
     */
    protected JPanel createInformationPanel(MoSet moSet, MoSelectionHandler selectionHandler) {
        AttrResult localAttrResult = resultType.getAdditionalData(AttrResult.ID);
        bmkTextField = JMoEditorFactory.getJTextFieldReadOnly("bmkTextField");
        classifTextField = JMoEditorFactory.getJTextFieldReadOnly("classifTextField");
        configCombo = createConfigurationComboBox();
        JPanel informationsPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(localAttrResult.getConfigurationField()), configCombo).add(createViewCalcOptionInfoButton())
                .add(createViewCarveOutButton()).insertGlue().newRow().add(descriptionHandler.getName(localAttrResult.getBenchmarkField()), bmkTextField, 4)
                .newRow().add(descriptionHandler.getName(localAttrResult.getUdSegmentField()), classifTextField, 4)
                .getFilledPanel(ATRResource.getString("Restitution.Informations"));
        informationsPanel.setName("Restitution.Informations");
        JComponentUtils.resizeComponent(configCombo, new Dimension(190, 20));
        JComponentUtils.resizeComponent(bmkTextField, new Dimension(80, 20));
        JComponentUtils.resizeComponent(classifTextField, new Dimension(80, 20));
        // Must come after the text fields and combo are created, since the listener writes into
        // them.
        addListener();
        return informationsPanel;
    }

    /**
     * On each selected result, the combo shows the configuration object linked from the result,
     * and both text fields are rendered from moSet, which loadDataForConfig has just refreshed.
     */
    private void addListener() {
        final MoStringifier bmkStringifier = descriptionHandler.getStringifier(attrResult.getBenchmarkField());
        final MoStringifier classifStringifier = descriptionHandler.getStringifier(attrResult.getUdSegmentField());
        selectionHandler.addListener(resultType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject resultMo) {
                ManagedObject configMo = MoLinkUtils.findTargetMo(resultMo, attrResult.getConfigurationField(), moSet);
                configCombo.getModel().setSelectedItem(configMo);
                classifTextField.setText(classifStringifier.toString(resultMo, moSet));
                bmkTextField.setText(bmkStringifier.toString(resultMo, moSet));
            }
        });
    }

    private void createResultListener() {
        selectionHandler.addListener(resultType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject resultMo) {
                // The title switches to the red carve-out text, and back to the plain title on a
                // later selection without carve-out.
                if (hasCarveOut(resultMo)) {
                    resultsPanelBorder.setTitle(ATRResource.getString("results") + " - " + ATRResource.getString("carve.out.enabled"));
                    resultsPanelBorder.setTitleColor(Color.RED);
                } else {
                    resultsPanelBorder.setTitle(FiaClassifPanelUtils.getTitleWithCurrencyWithIsoCode(ATRResource.getString("results"), moSet,
                            parameters, simulation, configId));
                    resultsPanelBorder.setTitleColor(null);
                }
                updateUI();
            }
        });
    }

    /**
     * A null result counts as no carve-out. Otherwise a carve-out must match both the result's
     * portfolio and its configuration: with carve-outs loaded for portfolio 7 under configurations
     * 1 and 3, a result for configuration 3 gives true and one for configuration 2 gives false.
     * Boolean.TRUE.equals also yields false if hasObjects returns null.
     */
    private boolean hasCarveOut(ManagedObject resultMo) {
        if (resultMo == null) {
            return false;
        }
        return Boolean.TRUE.equals(moSet.hasObjects(CarveOutType.INSTANCE,
                new AndFilter(new MoFilter[] { new MoFieldFilter(CarveOutType.PORTF_ID, resultMo.get(attrResult.getPortfolioField())),
                        new MoFieldFilter(CarveOutType.CONFIG_ID, resultMo.get(attrResult.getConfigurationField())) })));
    }

    /**
     * Offers every configuration object in moSet; picking one publishes a configuration selection
     * through the shared handler.
     */
    private JMoComboBox createConfigurationComboBox() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);
        return editorFactory.getSelectionComboBox(TPortfConfigType.ID, MoFilter.ALL, false,
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
    }

    /**
     * The context object is passed instead of fixed ids, so the carve-out frame reads portfolio
     * and configuration when it opens.
     */
    private JMoFrameButton createViewCarveOutButton() {
        NavigationShortcutBuilder shortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet, selectionHandler, false, resultsPanel);

        RestitutionFIAConfigContext configurationDataContainer = new RestitutionFIAConfigContext(selectionHandler);
        JMoFrameButton button = shortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.FIA, PortfolioType.INSTANCE, configurationDataContainer,
                TPortfConfigType.INSTANCE);
        button.setPreferredSize(new Dimension(30, 20));
        button.setEnabled(true);
        return button;
    }

    /**
     * The dialog receives the current option values, the resolved portfolio and this panel, and
     * opens relative to the window that contains the results panel.
     */
    private JButton createViewCalcOptionInfoButton() {
        JButton viewInfoBtn = new JButton(IconsResource.getImageIcon("help.icon"));
        viewInfoBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resolved at click time, so it reflects the portfolio selected at that moment; it
                // may be null outside simulation.
                ManagedObject selectedPortfMo = getSelectedPortfolioMo();
                FIACalculationOptionInfoDialog fiaCalculationOptionInfoDialog = new FIACalculationOptionInfoDialog(resultType, calcOptionValueMos,
                        selectedPortfMo, moAccess, FixedIncomeResultsPanel.this);
                fiaCalculationOptionInfoDialog.show(SwingUtilities.getRoot(resultsPanel));
            }
        });
        viewInfoBtn.setPreferredSize(new Dimension(30, 20));
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
        return viewInfoBtn;
    }

    /**
     * In simulation the portfolio is looked up in moSet by the id from parameters; otherwise it is
     * whatever portfolio was last selected, possibly null.
     */
    private ManagedObject getSelectedPortfolioMo() {
        if (simulation) {
            return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, parameters.getPortfolioId()));
        }
        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    }

    /**
     * Runs five queries in one call. The benchmark name, segment external name and localized
     * segment name queries share one filter: same calculation date, portfolio, frequency,
     * segmentation and configuration as the result, instrument null, and group rows whose ancestor
     * is the segmentation. Carve-outs are fetched for the panel's portfolio across all
     * configurations, leaving hasCarveOut to match the configuration; accounting effects are
     * fetched by the result's id.
     */
    private void loadDataForConfig(ManagedObject resultMo, Integer configId) {
        Integer segmentationId = resultMo.get(attrResult.getUdSegmentField());
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(
                        BenchmarkType.INSTANCE,
                        and(new Constraint[] { equal(BenchmarkType.BENCH_ID, attrResult.getBenchmarkField()),
                                equal(attrResult.getCalculDateField(), resultMo.get(attrResult.getCalculDateField())),
                                equal(attrResult.getPortfolioField(), resultMo.get(attrResult.getPortfolioField())),
                                equal(attrResult.getFrequencyField(), resultMo.get(attrResult.getFrequencyField())),
                                equal(attrResult.getUdSegmentField(), segmentationId), equal(attrResult.getConfigurationField(), configId),
                                Constraints.isNull(attrResult.getInstrumentField()), equal(attrResult.getUserDefinedGroupField(), GROUP_ID),
                                equal(ANCESTOR_ID, segmentationId) })).select(BenchmarkType.BENCH_NAME),
                moAccess.startQuery(
                        UdSegmentType.INSTANCE,
                        and(new Constraint[] { equal(UdSegmentType.ID, attrResult.getUdSegmentField()),
                                equal(attrResult.getCalculDateField(), resultMo.get(attrResult.getCalculDateField())),
                                equal(attrResult.getPortfolioField(), resultMo.get(attrResult.getPortfolioField())),
                                equal(attrResult.getFrequencyField(), resultMo.get(attrResult.getFrequencyField())),
                                equal(attrResult.getUdSegmentField(), segmentationId), equal(attrResult.getConfigurationField(), configId),
                                Constraints.isNull(attrResult.getInstrumentField()), equal(attrResult.getUserDefinedGroupField(), GROUP_ID),
                                equal(ANCESTOR_ID, segmentationId) })).select(UdSegmentType.EXT_NAME),
                moAccess.startQuery(
                        UdSegmentLgType.INSTANCE,
                        and(new Constraint[] { equal(UdSegmentLgType.UD_SEGMENT_ID, attrResult.getUdSegmentField()),
                                equal(attrResult.getCalculDateField(), resultMo.get(attrResult.getCalculDateField())),
                                equal(attrResult.getPortfolioField(), resultMo.get(attrResult.getPortfolioField())),
                                equal(attrResult.getFrequencyField(), resultMo.get(attrResult.getFrequencyField())),
                                equal(attrResult.getUdSegmentField(), segmentationId), equal(attrResult.getConfigurationField(), configId),
                                Constraints.isNull(attrResult.getInstrumentField()), equal(attrResult.getUserDefinedGroupField(), GROUP_ID),
                                equal(ANCESTOR_ID, segmentationId) })).select(UdSegmentLgType.NAME),
                moAccess.startQuery(CarveOutType.INSTANCE, equal(CarveOutType.PORTF_ID, portfId))
                        .select(CarveOutType.PORTF_ID)
                        .select(CarveOutType.CONFIG_ID),
                moAccess.startQuery(AttrAccountingEffectsType.INSTANCE,
                        equal(AttrAccountingEffectsType.ID, resultMo.get(attrResult.getId()))).selectAll());
        // The listed types are reset together with the fresh objects, so data from a previously
        // shown result does not mix with the new one.
        moSet.reset(new ObjectType[] { BenchmarkType.INSTANCE, UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE, CarveOutType.INSTANCE,
                AttrAccountingEffectsType.INSTANCE, PortfolioShareClassType.INSTANCE, ShareSourceHoldingType.INSTANCE }, mos);
    }

    /**
     * The search date is the earlier of the end date and the approval date; operation errors are
     * reported in a dialog parented to this panel, and the returned result may be null.
     */
    private ManagedObject loadResult(final Integer frequId, final Integer configId, final Date endDate, final Date approvalToDate) {

        MaxDateResultOperationContext context = new MaxDateResultOperationContext(resultType, portfId, frequId, configId, minDate(endDate, approvalToDate),
                new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);
        return context.getResultMo();
    }

    /**
     * Selects the option values whose calc setting equals the one on the portfolio/benchmark link
     * for the current configuration and portfolio, run once at construction.
     */
    private MoList initCalcOptionValueMos() {
        return moAccess
                .startQuery(
                        CalcOptionValueType.INSTANCE,
                        and(equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId), equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId))).selectAll()
                .execute();
    }

    /**
     * Gives subclasses the same list shown in the calc option info dialog.
     */
    protected MoList getCalcOptionValueMos() {
        return calcOptionValueMos;
    }

    /**
     * Inner class so it can read the outer panel's simulation flag, parameters, portfId and the
     * current configId.
     */
    private class RestitutionFIAConfigContext implements CarveOutSettingFrameType.PortfolioConfigContext {

        private final MoSelectionHandler selectionHandler;

        private RestitutionFIAConfigContext(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public Integer getPortfolioId() {
            // In simulation the portfolio comes from the parameters; otherwise the last selected
            // portfolio is read at call time, falling back to the panel's portfolio.
            if (simulation) {
                return parameters.getPortfolioId();
            }
            ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            return portfolioMo != null ? (Integer) portfolioMo.get(PortfolioType.ID) : portfId;
        }

        @Override
        public Integer getPortfolioConfigId() {
            // Returns the outer configId as it stands now, so it follows configurations set by
            // updateDisplayedResult.
            return configId;
        }
    }

}
