/*
 * Builds a Swing form for launching a total return and statistics simulation, then turns the
 * user's choices into a launch request for a caller-supplied ActionHandler. The constructor first
 * loads reference data, query results and two fictive entries into one MoSet. It then builds the
 * entity, reference entity, periods, currencies, indicator/settings and process sub-panels over
 * that set and over a shared selection handler. Last, it registers a change listener on moAccess,
 * which dispose() removes. Entity type changes made in the shared EntityChoicePanelBuilder reach
 * several sub-panels through listeners. launch() collects values from each sub-panel's retriever,
 * validates them and calls either the single-date or the multi-date handler method.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.indicators.MoIndicatorCategoryTreeChecker;
import com.brabetor.client.components.indicators.MoIndicatorTreeChecker;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.totalreturn.externalperf.launch.IndicatorsChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.LocalChangesListener;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.action.OpenOtherSettingsPopupAction;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingTypeUtils;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Launcher panel whose fields are filled in stages: the final ones in the constructor, moSet and
 * temporaryIndicatorLotMo in loadData(), and the retrievers and widgets in createLayout(). No
 * getter can be used until the constructor has returned.
 */
public class TotalReturnLauncherSimulationPanel extends AbstractJMoPanel {

    /** id of the fictive MOs standing for values taken from the entity itself */
    public static final int ENTITY_BASED_ID = -1000;
    public static final Dimension PREFERRED_SIZE = new Dimension(1000, 500);

    /**
     * Gives access to cached typologies and queries, and holds the change listener registration
     * that dispose() must undo.
     */
    private final MoAccess moAccess;
    private final ActionHandler actionHandler;
    /**
     * Selection model shared by the editor factory, the frequency combo and the indicators
     * builder, so a selection made in one is seen by the others.
     */
    private final MoSelectionHandler selectionHandler;
    private JMoEditorFactory editorFactory;
    /**
     * One data set holding everything loadData() fetched, plus the fictive and temporary MOs. It
     * is shared with every sub-panel builder and with the local changes listener.
     */
    private MoSet moSet;
    /**
     * Indicator lot created locally in moSet with key ENTITY_BASED_ID. It is handed to both
     * indicator tree checkers in createSettingsPanel().
     */
    private ManagedObject temporaryIndicatorLotMo;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Assigned in createBaseEntityPanel(); it is null until createLayout() has run, so launch()
     * depends on the constructor having completed.
     */
    private EntityChoicePanelBuilder.EntityParamRetriever entityParamRetriever;
    private IndicatorsChoicePanelBuilder.IndicatorParamRetriever indicatorParamRetriever;
    private OpenOtherSettingsPopupAction.OtherSettingsParamRetriever otherSettingsParamRetriever;
    private JCheckBox launchTotalReturnCheckBox;
    private JCheckBox launchStatisticsCheckBox;
    private CurrencyParamRetriever currencyParamRetriever;
    private JMoComboBox calculationFrequencyCombo;
    private ReferenceEntityPanelBuilder.ReferenceEntityParamRetriever referenceEntityParamRetriever;
    /**
     * Passed to the editor factory and the periods panel, which decide themselves how read-only
     * rights affect their editors.
     */
    private final boolean isRightReadOnly;
    /**
     * Registered in the constructor; it stays registered on moAccess until dispose() is called.
     */
    private final LocalChangesListener changesListener;
    /**
     * Taken from the indicators builder in createSettingsPanel(). It must be set before the
     * constructor creates the LocalChangesListener, which receives it.
     */
    private JMoFilterableCombo indicatorLotComboBox;
    private ExecutionCalculPeriodsPanel executionCalculPeriodsPanel;

    /**
     * The order of steps matters. moAccess is set up before loadData() reads its cache. loadData()
     * must come before createLayout(), because the editor factory and every builder receive moSet.
     * createLayout() must come before the listener is created, because the listener takes
     * indicatorLotComboBox, which createLayout() assigns.
     */
    public TotalReturnLauncherSimulationPanel(MoAccess moAccess, final ActionHandler totalReturnSimulationActionHandler, boolean isRightReadOnly) {
        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        // Prepares moAccess before loadData() calls getFromCache for the currency and valuation
        // point typologies.
        moAccess.loadCurrenciesWithValuationPoint();
        moAccess.useFiltering(PortfolioType.INSTANCE);
        this.actionHandler = totalReturnSimulationActionHandler;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.loadData();
        this.createLayout();
        changesListener = new LocalChangesListener(moSet, indicatorLotComboBox);
        moAccess.registerChangesListener(changesListener);
    }

    /**
     * Always reports no pending changes, so any caller that asks whether to save will find nothing
     * to commit.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Always returns false and stores nothing. Launch settings leave this panel only through
     * launch().
     */
    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Validates and sends one launch. The periods panel's date check, any CheckException from the
     * retrievers, and the process checkboxes check in getTrOption() all run before the handler is
     * called. So any failing check throws TotalReturnLauncherPanel.CheckException and nothing is
     * launched. The boxed entity ids are unboxed into the handler's int parameters, so both must
     * be non-null by the time the call is made.
     */
    public void launch() throws TotalReturnLauncherPanel.CheckException {
        //entity id and type
        final EntitySelectionModeUtils.EntityContainer entityContainer = entityParamRetriever.getEntityContainer();
        Integer entityId = entityContainer.getEntityId();
        Integer entityTypeId = entityContainer.getEntityTypeId();

        // Holds the optional reference entity; getTRSimulationOptions() turns a null container
        // into null reference ids.
        final EntitySelectionModeUtils.EntityContainer referenceEntity = referenceEntityParamRetriever.getReferenceEntity();

        final CalculationPeriods attributionPeriods = executionCalculPeriodsPanel.getAttributionPeriods();

        // Rethrows the periods panel's own CheckException as the launcher's CheckException type,
        // keeping its message, so callers only need to catch one exception type.
        try{
            executionCalculPeriodsPanel.checkDateMissing();
        } catch(CheckException e){
            throw new TotalReturnLauncherPanel.CheckException(e.getMessage());
        }
        // Simulation options are built before the TROption. A missing-process error from
        // getTrOption() therefore only surfaces after every other-settings value has been read.
        final TRSimulatioOption simulatioOption = getTRSimulationOptions(referenceEntity);
        final TROption options = getTrOption();

        // The periods panel's date mode picks the handler method. A single date goes with a
        // SingleDate; otherwise the MultiDates object is sent.
        if(executionCalculPeriodsPanel.isSingleDate()){
            SingleDate singleDate = executionCalculPeriodsPanel.getSingleDate();
            actionHandler.launchTotalReturnSingleDate(entityId,entityTypeId,attributionPeriods,singleDate,options, simulatioOption);
        }
        else{
            MultiDates multiDates = executionCalculPeriodsPanel.getMultiDates();
            actionHandler.launchTotalReturnMultiDatesDates(entityId,entityTypeId,attributionPeriods,multiDates,options, simulatioOption);
        }
    }

    /**
     * Combines the two process checkboxes, the chosen indicator ids and the period mode into a
     * TROption. The statistics flag is passed to the indicator retriever, which decides from it
     * which ids to return. lifePeriodsMode is true only in the LIFE_PERIOD_WIZARD period mode. If
     * both checkboxes are unticked, a CheckException carrying the missingLaunchParameters resource
     * text is thrown, even though the TROption was already built.
     */
    private TROption getTrOption() {
        boolean launchTotalReturn = launchTotalReturnCheckBox.isSelected();
        boolean launchStatistics = launchStatisticsCheckBox.isSelected();
        // indicators
        final int[] indicatorIds = indicatorParamRetriever.getIndicatorIds(launchStatistics);
        boolean lifePeriodsMode = executionCalculPeriodsPanel.getPeriodMode() == PeriodMode.LIFE_PERIOD_WIZARD;
        TROption options = new TROption(indicatorIds, null, lifePeriodsMode, launchTotalReturn, launchStatistics, false);
        if (!launchStatistics && !launchTotalReturn) {
            throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.missingLaunchParameters"));
        }
        return options;
    }

    /**
     * Gathers every simulation setting into a TRSimulatioOption. The frequency id is null when the
     * combo has no selection. It is -1 when the entry shown with the entity frequency label is
     * selected, as happens by default. The reference ids stay null when no reference entity is
     * chosen. All other-settings values are read even while their button is hidden, which happens
     * for modes other than SHARE and PORTFOLIO.
     */
    private TRSimulatioOption getTRSimulationOptions(EntitySelectionModeUtils.EntityContainer referenceEntity) {
        Integer calculFrequencyId = null;
        final ManagedObject selectedItem = (ManagedObject) calculationFrequencyCombo.getSelectedItem();
        if (selectedItem != null) {
            calculFrequencyId = selectedItem.get(TFrequencyType.ID);
        }
        Integer refEntityTypeId = null;
        Integer refEntityId = null;
        if (referenceEntity != null) {
            refEntityTypeId = referenceEntity.getEntityTypeId();
            refEntityId = referenceEntity.getEntityId();
        }
        // Boolean.TRUE.equals maps a null answer from the retriever to false instead of failing on
        // unboxing.
        final boolean onDefaultShareOnly = Boolean.TRUE.equals(entityParamRetriever.onDefaultShareOnly());
        final int[] currencyIds = currencyParamRetriever.getCurrencyIds();
        final Integer sourceHoldingId = otherSettingsParamRetriever.getSourceHoldingId();
        final Integer navTypeId = otherSettingsParamRetriever.getNavTypeId();
        final Integer navPriceAssocId =  otherSettingsParamRetriever.getNavPriceAssocId();
        final Boolean useBackfill =  otherSettingsParamRetriever.getUseBackfill();
        final Boolean useB2A =  otherSettingsParamRetriever.getUseB2A();
        final Integer serieTypeId =  otherSettingsParamRetriever.getSerieTypeId();
        final Double totalExpenseRatio = otherSettingsParamRetriever.getTotalExpenseRatio();
        final Integer valuationTypeId = otherSettingsParamRetriever.getValuationTypeId();
        return new TRSimulatioOption(
                onDefaultShareOnly,
                calculFrequencyId,
                currencyIds,
                sourceHoldingId,
                navTypeId,
                navPriceAssocId,
                useBackfill,
                useB2A,
                serieTypeId,
                null,
                totalExpenseRatio,
                valuationTypeId,
                refEntityId,
                refEntityTypeId);
    }

    /**
     * Fills moSet in one builder chain. It adds cached typologies with their language tables,
     * built-in initial MOs, the indicator data required by IndicatorsChoicePanelBuilder, and one
     * batch of queries. It also adds two fictive entries with id ENTITY_BASED_ID, one for source
     * holding and one for NAV price association, each labelled from resources. The temporary
     * indicator lot is created last because it is written into the finished set.
     */
    protected void loadData() {
        // Restricts the ATTR link query to links flagged as total return; only their portfolio id
        // and portfolio config id are selected.
        final Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN, Boolean.TRUE);
        // The set is built for the panel's locale, which presumably decides which language rows
        // feed the descriptions.
        moSet = MoSetBuilder.init(getLocale()) //
                .addAll(moAccess.getFromCache( //
                        TValuationPointType.INSTANCE, //
                        TCurrencyType.INSTANCE, //
                        TCurrencyLgType.INSTANCE, //
                        TFrequencyType.INSTANCE, //
                        TFrequencyLgType.INSTANCE, //
                        TEntityTypeType.INSTANCE, //
                        TEntityTypeLgType.INSTANCE, //
                        TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, //
                        TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE, //
                        TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE)) //
                .addAll(TPopulationSerieType.INSTANCE.getInitialMos()) //
                .addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos()) //
                .addAll(IndicatorsChoicePanelBuilder.loadRequiredData(moAccess)) //
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, new NotFilter(new MoFieldFilter(TPortfConfigType.ID, -1)))) //
                .addAll(moAccess.getFromCache(TPortfConfigLgType.INSTANCE, new NotFilter(new MoFieldFilter(TPortfConfigType.LG_INSTANCE.getIdField(), -1)))) //
                .addAll(moAccess.runQueries( //
                        moAccess //
                                .startQuery(PeriodLotType.INSTANCE) //
                                .select(PeriodLotType.NAME), //
                        moAccess //
                                .startQuery(PeriodSettingType.INSTANCE) //
                                .select(PeriodSettingType.EXT_NAME), //
                        moAccess //
                                .startQuery(PeriodLotCompoType.INSTANCE), //
                        moAccess //
                                .startQuery(IndicatorLotType.INSTANCE) //
                                .select(IndicatorLotType.NAME), //
                        moAccess //
                                .startQuery(IndicatorLotCompoType.INSTANCE), //
                        moAccess //
                                .startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint) //
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID) //
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), //
                        moAccess // -> to select a portfolio and its alive share classes
                                .startQuery(PortfolioType.INSTANCE, Constraints.and(PortfolioConstraints.getWithoutGipsConstraint(), Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), Constraints.equal(PortfolioShareClassType.IS_ALIVE, true))) //
                                .select(PortfolioType.NAME) //
                                .select(PortfolioType.CODE), moAccess //
                                .startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.IS_ALIVE, true), Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID), PortfolioConstraints.getWithoutGipsConstraint())) //
                                .select(PortfolioShareClassType.PORTF_ID) //
                                .select(PortfolioShareClassType.PSH_CODE) //
                                .select(PortfolioShareClassType.NAME), //

                        moAccess //
                                .startQuery(CompositeIndexType.INSTANCE, Constraints.strictlyGreaterThan(new ValueOperand(-1,CompositeIndexType.ID))) //
                                .select(CompositeIndexType.INDEX_NAME) //
                                .select(CompositeIndexType.INDEX_CODE),
                      moAccess //
                              .startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()) //
                              .select(BenchmarkType.BENCH_NAME) //
                              .select(BenchmarkType.BENCH_CODE)
                )) //
                .addAll(TYesNoType.INSTANCE.getInitialMos()) //
                // add fictive type for source holding
                .add(ManagedObjectBuilder.init(TSourceHoldingType.INSTANCE) //
                        .set(TSourceHoldingType.ID, ENTITY_BASED_ID) //
                        .set(TSourceHoldingType.EXT_NAME, ATRResource.getString("totalReturnAndStatistics.simulation.entity.sourceHolding")) //
                        .getMo()) //
                // add fictive type for nav price assoc
                .add(ManagedObjectBuilder.init(TNavPriceAssocType.INSTANCE) //
                        .set(TNavPriceAssocType.ID, ENTITY_BASED_ID) //
                        .set(TNavPriceAssocType.EXT_NAME, ATRResource.getString("totalReturnAndStatistics.simulation.entity.NAVPriceAssoc")) //
                        .getMo()) //
                .getMoSet();
        // Must follow the moSet assignment, since createTemporaryIndicatorLotMo() creates and
        // updates its MO inside moSet.
        temporaryIndicatorLotMo = createTemporaryIndicatorLotMo();
    }

    /**
     * Builds the form top to bottom. The editor factory comes first because the periods and
     * settings panels use it. One EntityChoicePanelBuilder is shared by the entity, reference
     * entity, settings and periods panels so that they all follow the same entity type selection.
     * The grid then places entities and reference entity across two columns, periods next to
     * currencies, then indicators/settings, then the process checkboxes.
     */
    protected void createLayout() {
        this.setName("TotalReturnLauncherSimulation");
        this.setLayout(new BorderLayout());
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        // The allowed selection modes come from
        // TotalReturnSettingTypeUtils.ENTITY_SELECTION_MODES, and the builder receives this panel
        // as its parent component.
        final EntityChoicePanelBuilder entityChoicePanelBuilder = EntityChoicePanelBuilder.init(TotalReturnSettingTypeUtils.ENTITY_SELECTION_MODES, moAccess, moSet, this);

        JPanel entitiesPanel = createBaseEntityPanel(entityChoicePanelBuilder);

        final JPanel referenceEntityPanel = createReferenceEntityPanel(entityChoicePanelBuilder);

        JPanel indicatorsAndSettingsPanel = createSettingsPanel(entityChoicePanelBuilder);

        JPanel periodsPanel = createPeriodsPanel(entityChoicePanelBuilder);

        final CurrenciesChoicePanelBuilder currenciesChoicePanelBuilder = CurrenciesChoicePanelBuilder.init(moAccess, moSet, this);
        final CurrenciesChoicePanel currenciesChoicePanel = currenciesChoicePanelBuilder.getPanel();
        final JPanel currenciesPanel =  GUIGridPanelBuilder.init() //
                .add(currenciesChoicePanel) //
                .getFilledPanel();
        // launch() reads the currency ids through this retriever rather than from the currencies
        // panel itself.
        currencyParamRetriever = currenciesChoicePanel.getParamRetriever();

        currenciesPanel.setBorder(new TitledBorder(ATRResource.getString("currencies.label")));
        // Both checkboxes start unticked, so the user must tick at least one before launch() gets
        // past getTrOption().
        launchTotalReturnCheckBox = new JCheckBox(ATRResource.getString("externalPerf.label"));
        launchStatisticsCheckBox = new JCheckBox(ATRResource.getString("statistics"));
        JPanel processesPanel = GUIGridPanelBuilder.init() //
                .add(launchTotalReturnCheckBox) //
                .add(launchStatisticsCheckBox) //
                .getFilledPanel();
        processesPanel.setBorder(new TitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));


            //  add all panels to the main panel
        this.add(GUIGridPanelBuilder.init(). //
                        add(entitiesPanel, 2) //
                .newRow() //
                        .add(referenceEntityPanel, 2) //
                .newRow() //
                        .add(periodsPanel) //
                        .add(currenciesPanel) //
                .newRow() //
                        .add(indicatorsAndSettingsPanel, 2) //
                .newRow() //
                        .add(processesPanel, 2) //
                        .getFilledPanel() //
        );
    }

    /**
     * Creates an indicator lot that exists only in moSet, keyed by ENTITY_BASED_ID (-1000) under
     * the object type of IndicatorLotType.TECH_ENTITY_ID. Its TECH_ENTITY_ID is set to the shared
     * tech entity, and it is returned by looking it up again, so callers get the instance held by
     * the set.
     */
    private ManagedObject createTemporaryIndicatorLotMo() {
        final Key temporaryLotKey = KeyBuilder.createSingle(IndicatorLotType.TECH_ENTITY_ID.getObjectType(), ENTITY_BASED_ID);
        moSet.create(temporaryLotKey);
        moSet.update(temporaryLotKey, IndicatorLotType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        return moSet.findMo(temporaryLotKey);
    }

    /**
     * Creates the periods panel in the TRS_GUI launcher context with no date mode callback. Its
     * listener reacts to entity type changes: choosing INDEX or BENCHMARK while the life period
     * wizard is active switches the panel to custom periods. For example, PORTFOLIO in
     * LIFE_PERIOD_WIZARD followed by BENCHMARK gives custom periods. Switching back to PORTFOLIO
     * does not restore the wizard, and other period modes are never changed.
     */
    private JPanel createPeriodsPanel(EntityChoicePanelBuilder entitySelectionModeRetriever) {
        executionCalculPeriodsPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, DateModeCallBack.NULL, LauncherContext.TRS_GUI, entitySelectionModeRetriever.getEntitySelectionModeRetriever(), moAccess, isRightReadOnly);

        // listen to entity change
        // if needed, switch to another period mode
        entitySelectionModeRetriever.addListenerOnEntitySelection(entitySelectionMode -> {
            if ( //
                    (EntitySelectionMode.INDEX == entitySelectionMode //
                            || EntitySelectionMode.BENCHMARK == entitySelectionMode) //
                            && PeriodMode.LIFE_PERIOD_WIZARD == executionCalculPeriodsPanel.getPeriodMode()) {
                executionCalculPeriodsPanel.setModeToCustomPeriods();
            }

        });
        return  executionCalculPeriodsPanel;
    }

    /**
     * Builds the indicators choice next to the frequency combo and the other-settings button, and
     * keeps the indicator retriever, the lot combo, the frequency combo and the other-settings
     * retriever in fields for launch(). A listener on entity type changes shows or hides other
     * settings and resets the frequency choice.
     */
    private JPanel createSettingsPanel(EntityChoicePanelBuilder entityChoicePanelBuilder) {
        // Both tree checkers work against the temporary indicator lot rather than a stored one, so
        // ticking indicators changes only that in-memory MO.
        final IndicatorsChoicePanelBuilder indicatorsChoicePanelBuilder = IndicatorsChoicePanelBuilder
                .init(moAccess, moSet, selectionHandler, this, editorFactory, entityChoicePanelBuilder.getEntitySelectionModeRetriever(), null,
                        new MoIndicatorCategoryTreeChecker(moSet,temporaryIndicatorLotMo),
                        new MoIndicatorTreeChecker(moSet, temporaryIndicatorLotMo),
                        false).withoutBorder();
        indicatorParamRetriever = indicatorsChoicePanelBuilder.getIndicatorParamRetriever();
        indicatorLotComboBox = indicatorsChoicePanelBuilder.getIndicatorLotComboBox();

        // The filter checks the current selection mode each time it is evaluated, not once at
        // creation, so a refresh after an entity type change applies the new rule. In BENCHMARK
        // mode only OnlyFrequenciesFilter decides. In every other mode the frequency with id -1 is
        // also accepted, because it is combined with that filter through an OrFilter.
        final MoFilter calculFrequencyDynamicFilter = new MoFilter() {
        final MoFilter benchmarkFilter = new TotalReturnSettingType.OnlyFrequenciesFilter();
        final MoFilter defaultFilter = new OrFilter(new MoFieldFilter(TFrequencyType.ID, -1), benchmarkFilter);
            @Override
            public boolean accept(ManagedObject frequencyMo) {
                final EntitySelectionModeRetriever retriever = entityChoicePanelBuilder.getEntitySelectionModeRetriever();
                if (retriever.getCurrentSelectionMode() == EntitySelectionMode.BENCHMARK){
                    return benchmarkFilter.accept(frequencyMo);
                }
                else {
                    return defaultFilter.accept(frequencyMo);
                }
            }
        };
        // The renderer shows an empty string for no selection, the entity frequency resource label
        // for id -1, and the regular frequency description for every other frequency.
        calculationFrequencyCombo = editorFactory.getSelectionComboBox(
                TFrequencyType.ID, //
                calculFrequencyDynamicFilter, //
                false, //
                new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler), //
                (mo, moSet) -> {
                    if (mo == null) {
                        return "";
                    }
                    if (!IntegerUtils.equals(-1, mo.get(TFrequencyType.ID))) {
                        return descriptionHandler.getStringifier(TFrequencyType.INSTANCE).toString(mo, moSet);
                    } else {
                        return ATRResource.getString("totalReturnAndStatistics.simulation.entity.frequency");
                    }
                }
        );
        // Preselects the id -1 frequency through the shared selection handler, so a fresh form
        // defaults to the entry shown with the entity frequency label.
        selectionHandler.forceSelect(moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, -1)));
        // Refreshes and resizes after the forced selection, so the combo's content and width
        // reflect the preselected entry and the filtered list.
        JMoComboUtils.refreshAndResizeCombo(TFrequencyType.INSTANCE, calculationFrequencyCombo, selectionHandler);
        calculationFrequencyCombo.setName("calculationFrequencyComboBox");

        final JLabel otherSettingsLabel = new JLabel(ATRResource.getString("other.settings"));

        final OpenOtherSettingsPopupAction openOtherSettingsPopupAction = new OpenOtherSettingsPopupAction(moSet, descriptionHandler, this, entityChoicePanelBuilder.getEntitySelectionModeRetriever());
        final JButton otherSettingsButton = new JButton(openOtherSettingsPopupAction);

        JPanel otherSettingsButtonPanel = new JPanel(new BorderLayout());
        // "West" is the BorderLayout.WEST constraint, so the button keeps its preferred width at
        // the left instead of stretching across the cell.
        otherSettingsButtonPanel.add("West", otherSettingsButton);

        // Other-settings values live in the popup action. getTRSimulationOptions() reads them only
        // through this retriever.
        otherSettingsParamRetriever = openOtherSettingsPopupAction.getOtherSettingsParamRetriever();

        final JPanel calcFreqAndOtherSettings = GUIGridPanelBuilder.init() //
                .add(descriptionHandler.getName(TotalReturnSettingType.PERF_FREQUENCY_ID), calculationFrequencyCombo) //
                .newRow() //
                .add(otherSettingsLabel) //
                .add(otherSettingsButtonPanel) //
                .getFilledPanel();

        final JPanel indicatorsChoicePanel = indicatorsChoicePanelBuilder.getPanel();
        JComponentUtils.resizeAllPanelLabels(indicatorsChoicePanel);
        JPanel indicatorsAndSettingsPanel = GUIGridPanelBuilder.init() //
                .add(indicatorsChoicePanel) //
                .add(calcFreqAndOtherSettings) //
                .getFilledPanel(ATRResource.getString("totalReturnAndStatistics.simulation.indicatorsAndSettings")); //

        // Other settings are shown only for SHARE and PORTFOLIO. On every entity type change the
        // frequency combo is refreshed, so the dynamic filter is applied again, and the selection
        // is reset to index 0. For example, after switching to BENCHMARK the id -1 entry is
        // dropped unless OnlyFrequenciesFilter accepts it, and the first remaining frequency is
        // selected.
        entityChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            final boolean onShareOrPortfolio = EntitySelectionMode.SHARE == entitySelectionMode || EntitySelectionMode.PORTFOLIO == entitySelectionMode;
            otherSettingsLabel.setVisible(onShareOrPortfolio);
            otherSettingsButton.setVisible(onShareOrPortfolio);

            calculationFrequencyCombo.refresh();
            calculationFrequencyCombo.setSelectedIndex(0);
        });

        return indicatorsAndSettingsPanel;
    }

    /**
     * Assigns entityParamRetriever, which launch() and getTRSimulationOptions() read. The panel
     * stacks the entity type selector, the entity selector and the default share option in three
     * rows.
     */
    private JPanel createBaseEntityPanel(EntityChoicePanelBuilder entityChoicePanelBuilder) {
         entityParamRetriever = entityChoicePanelBuilder.getEntityParamRetriever();
         final JPanel entitiesPanel = GUIGridPanelBuilder.init()
                 .add(entityChoicePanelBuilder.getEntityTypeSelectionPanel()) //
                 .newRow() //
                 .add(entityChoicePanelBuilder.getEntitySelectionPanel()) //
                 .newRow() //
                 .add(entityChoicePanelBuilder.getDefaultSharePanel()) //
                 .getFilledPanel();
         entitiesPanel.setBorder(new TitledBorder(ATRResource.getString("entities")));

         // Aligns label widths across the three rows of the entities panel.
         JComponentUtils.resizeAllPanelLabels(entitiesPanel);
         return entitiesPanel;
    }

    /**
     * The reference entity builder uses the entity builder's own selection handler rather than
     * this panel's. Its selection mode listener is registered so that the reference entity panel
     * follows each change of the base entity type.
     */
    private JPanel createReferenceEntityPanel(EntityChoicePanelBuilder entityChoicePanelBuilder) {
        final ReferenceEntityPanelBuilder referenceEntityPanelBuilder = ReferenceEntityPanelBuilder.init(moAccess, moSet, entityChoicePanelBuilder.getSelectionHandler());
        entityChoicePanelBuilder.addListenerOnEntitySelection(referenceEntityPanelBuilder.getEntitySelectionModeListener());

        referenceEntityParamRetriever = referenceEntityPanelBuilder.getReferenceEntityParamRetriever();

        return referenceEntityPanelBuilder.getReferenceEntityGlobalPanel();
    }

    /**
     * Removes the listener registered in the constructor. Without this call, moAccess keeps a
     * reference to the listener, and through it to moSet and the indicator lot combo.
     */
    public void dispose() {
        moAccess.unregisterChangesListener(changesListener);
    }

    /**
     * Receives each validated launch. launch() calls exactly one of the two methods, chosen by the
     * periods panel's date mode.
     */
    public interface ActionHandler {
        /**
         * Called when the periods panel is in single date mode, with the date taken from that
         * panel.
         */
        void launchTotalReturnSingleDate(int entityId,
                                         int entityTypeId,
                                         CalculationPeriods attributionPeriods,
                                         SingleDate searchDate,
                                         TROption options,
                                         TRSimulatioOption simulatioOption);
        /**
         * Called when the periods panel is not in single date mode, with its MultiDates value.
         */
        void launchTotalReturnMultiDatesDates(int entityId,
                                       int entityTypeId,
                                       CalculationPeriods attributionPeriods,
                                       MultiDates multiDates,
                                       TROption options,
                                       TRSimulatioOption simulatioOption);
    }
}
