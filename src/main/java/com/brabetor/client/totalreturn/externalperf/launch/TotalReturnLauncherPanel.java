/*
 * Collects the inputs for a total-return (external performance) launch in a Swing panel and hands
 * them to an ActionHandler. The inputs are the entity, the calculation periods or dates, the
 * indicators and which processes to run. The constructor must run in a fixed order: loadData fills
 * the shared moSet, a temporary indicator-lot object is added to it, the editor factory and layout
 * are built on top of it, and only then is the changes listener registered, because it needs the
 * indicator-lot combo created by the layout. launch() builds a LaunchParamRetriever, whose
 * constructor validates every input and throws CheckException with a user message before any
 * handler call. dispose() undoes the listener registration.
 */
package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntitiesLauncherQuerySelectionModeVisitor;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.components.indicators.MoIndicatorCategoryTreeChecker;
import com.brabetor.client.components.indicators.MoIndicatorTreeChecker;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ExternalPerfPurgeFrameType;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TotalReturnLauncherPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Indicator-lot object created inside moSet rather than loaded, and handed to both indicator
     * tree checkers so they share one lot instance.
     */
    private final ManagedObject temporaryIndicatorLotMo;
    private final ActionHandler actionHandler;
    /**
     * Only forwarded to ExecutionCalculPeriodsPanel; this panel itself applies no read-only
     * handling.
     */
    private final boolean isRightReadOnly;

    /**
     * Built once by loadData and shared by the editor factory, every sub-panel and the changes
     * listener; the temporary indicator lot lives in it too.
     */
    private MoSet moSet;
    private JCheckBox launchTotalReturnCheckBox;
    private JCheckBox launchIndicatorsCheckBox;
    private JCheckBox launchKIIDCheckBox;
    private JComboBox indicatorSelectionComboBox;

    private EntitySelectionModeRetriever entitySelectionModeRetriever;
    private IndicatorsChoicePanelBuilder.IndicatorParamRetriever indicatorParamRetriever;

    /**
     * Registered on moAccess in the constructor; dispose must be called to unregister it,
     * otherwise moAccess keeps a reference to this panel.
     */
    private final LocalChangesListener changesListener;
    private JMoFilterableCombo indicatorLotComboBox;
    private ExecutionCalculPeriodsPanel executionCalculPeriodsPanel;

    public TotalReturnLauncherPanel(MoAccess moAccess, ActionHandler actionHandler, boolean isRightReadOnly) {
        this.isRightReadOnly=isRightReadOnly;
        setName("TotalReturnLauncher");
        setLayout(new BorderLayout());
        this.moAccess = moAccess;
        this.actionHandler = actionHandler;
        // Portfolio filtering is switched on before loadData, so it is already set when the
        // queries run.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = new MoSelectionHandler();
        // Must precede createTemporaryIndicatorLotMo, which writes into moSet and would fail on a
        // null set.
        loadData();
        this.temporaryIndicatorLotMo=createTemporaryIndicatorLotMo();
        // The factory has to exist before createLayout, which builds every editor through it.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        createLayout();
        // Placed after createLayout because indicatorLotComboBox is only assigned there; built
        // earlier, the listener would receive null.
        changesListener = new LocalChangesListener(moSet, indicatorLotComboBox);
        moAccess.registerChangesListener(changesListener);
    }

    public void dispose(){
        moAccess.unregisterChangesListener(changesListener);
    }

    @Override
    protected void loadData() {
        // Merges three sources into one MoSet: cached frequency typologies, the indicator data
        // required by IndicatorsChoicePanelBuilder, and one batched runQueries call. That call
        // fetches period lots and indicator lots (name only), both kinds of lot composition, and
        // every column of period settings.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE))
                .addAll(IndicatorsChoicePanelBuilder.loadRequiredData(moAccess))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PeriodLotType.INSTANCE)
                                .select(PeriodLotType.NAME),
                        moAccess.startQuery(PeriodLotCompoType.INSTANCE),
                        moAccess.startQuery(IndicatorLotType.INSTANCE)
                                .select(IndicatorLotType.NAME),

                        moAccess.startQuery(PeriodSettingType.INSTANCE)
                                .selectAll(),
                        moAccess.startQuery(IndicatorLotCompoType.INSTANCE)
                )).getMoSet();
    }

    @Override
    protected void createLayout() {
        // The entity kinds offered, in display order; only SETTING_GROUP enables the setting-group
        // options adjusted by the selection listener below.
        EntitySelectionMode[] entitySelectionComboModel = new EntitySelectionMode[]{EntitySelectionMode.SETTING_GROUP, EntitySelectionMode.PORTFOLIO, EntitySelectionMode.SHARE, EntitySelectionMode.PORTFOLIO_LOT, EntitySelectionMode.INDEX, EntitySelectionMode.INDEX_LOT, EntitySelectionMode.BENCHMARK, EntitySelectionMode.BENCHMARK_LOT};

        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(entitySelectionComboModel, editorFactory, selectionHandler, moAccess, this, moSet, new QueriesProviderDefaultImpl(moAccess,new EntitiesLauncherQuerySelectionModeVisitor(moAccess)))
                .withTitleBorder("entities");

        // The same retriever is read by the periods panel, the indicators builder, the purge
        // button and LaunchParamRetriever, so all of them see the current entity kind.
        entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();

        executionCalculPeriodsPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, DateModeCallBack.NULL, LauncherContext.TRS_GUI, entitySelectionModeRetriever, moAccess, isRightReadOnly);

        IndicatorsChoicePanelBuilder indicatorsChoicePanelBuilder = IndicatorsChoicePanelBuilder.init(moAccess, moSet, selectionHandler, this, editorFactory, entitySelectionModeRetriever, null, new MoIndicatorCategoryTreeChecker(moSet, temporaryIndicatorLotMo), new MoIndicatorTreeChecker(moSet, temporaryIndicatorLotMo), true)
                .withTitleBorder("externalPerf.indicators");

        indicatorSelectionComboBox = indicatorsChoicePanelBuilder.getIndicatorSelectionComboBox();
        indicatorParamRetriever = indicatorsChoicePanelBuilder.getIndicatorParamRetriever();
        JPanel indicatorsChoicePanel = indicatorsChoicePanelBuilder.getPanel();

        JComponentUtils.resizeAllPanelLabels(indicatorsChoicePanel);

        this.indicatorLotComboBox=indicatorsChoicePanelBuilder.getIndicatorLotComboBox();

        // Keeps the period and indicator choices consistent with the newly chosen entity kind.
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            // Skips all adjustments when the builder supplied no indicator selection combo.
            if(indicatorSelectionComboBox!=null) {
                // Any kind other than SETTING_GROUP makes the periods panel drop its setting-group
                // based state.
                if (EntitySelectionMode.SETTING_GROUP != entitySelectionMode) {
                    executionCalculPeriodsPanel.useSettingGroupNoMoreValid();
                }
                // Setting-group based indicator selection only fits a setting-group entity, so the
                // combo moves to the following entry; for example, index 0 becomes index 1.
                if( entitySelectionMode!=EntitySelectionMode.SETTING_GROUP
                        && IndicatorsChoicePanelBuilder.IndicatorSelectionMode.SETTING_GROUP_BASED==indicatorSelectionComboBox.getSelectedItem() ){
                    indicatorSelectionComboBox.setSelectedIndex(indicatorSelectionComboBox.getSelectedIndex()+1);
                }
                // Index and benchmark entities, single or lot, cannot keep the life-period wizard,
                // so it is replaced by custom periods; portfolio, share and portfolio-lot
                // selections keep it.
                if ((EntitySelectionMode.INDEX == entitySelectionMode
                        || EntitySelectionMode.INDEX_LOT == entitySelectionMode
                        || EntitySelectionMode.BENCHMARK == entitySelectionMode
                        || EntitySelectionMode.BENCHMARK_LOT == entitySelectionMode)
                        && PeriodMode.LIFE_PERIOD_WIZARD==executionCalculPeriodsPanel.getPeriodMode()){
                    executionCalculPeriodsPanel.setModeToCustomPeriods();
                }
                // Repaints both components so the selections changed above become visible.
                executionCalculPeriodsPanel.updateUI();
                indicatorSelectionComboBox.updateUI();
            }
        });

        // Stacks the five sections vertically, one per row: entities, periods, indicators,
        // processes, purge button.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(entitiesChoicePanelBuilder.getPanel())
                .newRow()
                .add(executionCalculPeriodsPanel)
                .newRow()
                .add(indicatorsChoicePanel)
                .newRow()
                .add(createProcessesChoicePanel())
                .newRow()
                .add(createPurgeButton())
                .getFilledPanel();

        add(filledPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        // The panel holds no persisted edits, so it never reports itself as modified.
        return false;
    }

    @Override
    public boolean commit() {
        // Nothing is saved from this panel; the launch goes through launch() instead.
        return false;
    }

    /**
     * External performance and statistics start checked and SRRI unchecked;
     * retrieveSelectedCalculations rejects a launch with all three cleared. Component names give
     * each box a stable identifier.
     */
    private JPanel createProcessesChoicePanel() {
        launchTotalReturnCheckBox = editorFactory.getJCheckBox(ATRResource.getString("externalPerf.label"));
        launchIndicatorsCheckBox = editorFactory.getJCheckBox(ATRResource.getString("statistics"));
        launchKIIDCheckBox = editorFactory.getJCheckBox(ATRResource.getString("SRRI"));
        launchTotalReturnCheckBox.setSelected(true);
        launchTotalReturnCheckBox.setName("launchTotalReturnCheckBox");
        launchIndicatorsCheckBox.setSelected(true);
        launchIndicatorsCheckBox.setName("launchIndicatorsCheckBox");
        launchKIIDCheckBox.setSelected(false);
        launchKIIDCheckBox.setName("launchKIIDCheckBox");
        return GUIGridPanelBuilder.init()
                .add(launchTotalReturnCheckBox)
                .newRow()
                .add(launchIndicatorsCheckBox)
                .newRow()
                .add(launchKIIDCheckBox)
                .newRow()
                .getFilledPanel(ATRResource.getString("externalPerf.processes"));
    }

    private JPanel createPurgeButton(){
        JButton btResultsPurge = new JButton(ATRResource.getString("Purge") + "...");
        // Opens the purge frame for the current entity kind and, when one exists, the last
        // selected object of that kind; with no selection the key passed is null.
        btResultsPurge.addActionListener(e -> {
            EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType());
            Key selectedMoKey = selectedMo==null ? null : selectedMo.getKey();
            FrameManager.open(ExternalPerfPurgeFrameType.frameMo(entitySelectionMode,selectedMoKey));
        });
        btResultsPurge.setIcon(IconsResource.getImageIcon("purge"));

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(btResultsPurge);
        return panel;
    }

    // actions attach
    public void launch() throws CheckException {
        // Creating the retriever performs all validation, so reaching the branch means every input
        // was read. Both branches build the same TROption, with null as its second argument, and
        // differ only in passing a SingleDate or a MultiDates.
        LaunchParamRetriever retriever = new LaunchParamRetriever();
        if (retriever.isSingleDate()) {
            actionHandler.launchTotalReturnSingleDate(retriever.getEntityId(), retriever.getEntityTypeId(), retriever.attributionPeriods, retriever.singleDate, new TROption(retriever.getIndicatorIds(), null, retriever.isLifePeriodsMode(), retriever.isLaunchExternalPerf(), retriever.isLaunchIndicators(), retriever.isLaunchKIID()));
        } else {
            actionHandler.launchTotalReturnMultiDatesDates(retriever.getEntityId(), retriever.getEntityTypeId(), retriever.attributionPeriods, retriever.multiDates, new TROption(retriever.getIndicatorIds(), null, retriever.isLifePeriodsMode(), retriever.isLaunchExternalPerf(), retriever.isLaunchIndicators(), retriever.isLaunchKIID()));
        }
    }

    /**
     * Read at call time, so LaunchParamRetriever captures the checkbox state at the moment of
     * launch.
     */
    private boolean launchExternalPerf() {
        return launchTotalReturnCheckBox.isSelected();
    }

    private boolean launchIndicators() {
        return launchIndicatorsCheckBox.isSelected();
    }

    private boolean launchKIID() {
        return launchKIIDCheckBox.isSelected();
    }

    // *** temporary Mo creation
    private ManagedObject createTemporaryIndicatorLotMo(){
        return createTemporaryMo(-1000, IndicatorLotType.TECH_ENTITY_ID);
    }

    /**
     * Creates the object under the given key in moSet, links it to the shared tech entity, and
     * returns the instance held by moSet so later updates go through the set.
     */
    private ManagedObject createTemporaryMo(int lotId, LinkField techEntityIdField){
        // The key's object type comes from the link field's own type, so passing
        // IndicatorLotType.TECH_ENTITY_ID yields an indicator-lot key.
        Key temporaryLotKey = KeyBuilder.createSingle(techEntityIdField.getObjectType(),lotId);
        moSet.create(temporaryLotKey);
        moSet.update(temporaryLotKey,techEntityIdField, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        return moSet.findMo(temporaryLotKey);
    }

    /**
     * Receives validated launch parameters; each launch() call invokes exactly one of these two
     * methods.
     */
    public interface ActionHandler {

        void launchTotalReturnSingleDate(int entityId, int entityTypeId, CalculationPeriods attributionPeriods, SingleDate singleDate, TROption trOption);

        void launchTotalReturnMultiDatesDates(int entityId, int entityTypeId, CalculationPeriods attributionPeriods, MultiDates multiDates, TROption trOption);

    }

    /**
     * The numeric ids do not follow declaration order: SELECTED_PERIODS 1, AD_HOC_PERIODS 3,
     * ONE_PERIOD 4, MULTI_DATES 2, LIFE_PERIODS 5. toString returns the translated label, so
     * constants can be displayed directly in a combo.
     */
    public enum DateSelectionMode {

        SELECTED_PERIODS(1, ATRResource.getString("selected.periods")),

        AD_HOC_PERIODS(3, ATRResource.getString("adHoc.period")),

        ONE_PERIOD(4, ATRResource.getString("onePeriod")),

        MULTI_DATES(2, ATRResource.getString("multiDates")),

        LIFE_PERIODS(5, ATRResource.getString("lifePeriodMode"));

        private final int id;

        private final String translation;

        DateSelectionMode(int id, String translation) {
            this.id = id;
            this.translation = translation;
        }

        /**
         * Returns the explicit id, not the ordinal; MULTI_DATES, for example, has ordinal 3 but id
         * 2.
         */
        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return translation;
        }

        /**
         * One callback per constant; dispatch is done by visitDateSelectionMode, so a new constant
         * needs a new callback and a new switch case.
         */
        public interface DateSelectionModeVisitor {
            void visitSelectedPeriods() throws Exception;

            void visitAdHocPeriods() throws Exception;

            void visitOnePeriods() throws Exception;

            void visitMultiDatesPeriods() throws Exception;

            void visitLifePeriods() throws Exception;
        }

        /**
         * Rethrows this panel's CheckException unchanged so its user message survives, and wraps
         * any other exception in InvalidCodeException, which lets callers avoid a throws clause.
         */
        public static void safeVisit(DateSelectionMode dateSelectionMode, DateSelectionModeVisitor visitor) {
            try {
                visitDateSelectionMode(dateSelectionMode, visitor);
            } catch (CheckException e) {
                throw e;
            } catch (Exception e) {
                throw new InvalidCodeException(e);
            }
        }

        /**
         * Unlike safeVisit, lets every exception from the visitor propagate unchanged.
         */
        public static void visit(DateSelectionMode dateSelectionMode, DateSelectionModeVisitor visitor) throws Exception {
            visitDateSelectionMode(dateSelectionMode, visitor);
        }

        /**
         * A constant without a case reaches the default and throws InvalidCodeException; a null
         * mode makes the switch itself throw NullPointerException.
         */
        private static void visitDateSelectionMode(DateSelectionMode dateSelectionMode, DateSelectionModeVisitor visitor) throws Exception {
            switch (dateSelectionMode) {
                case AD_HOC_PERIODS:
                    visitor.visitAdHocPeriods();
                    break;
                case MULTI_DATES:
                    visitor.visitMultiDatesPeriods();
                    break;
                case ONE_PERIOD:
                    visitor.visitOnePeriods();
                    break;
                case SELECTED_PERIODS:
                    visitor.visitSelectedPeriods();
                    break;
                case LIFE_PERIODS:
                    visitor.visitLifePeriods();
                    break;
                default:
                    throw new InvalidCodeException("there is no more date selection mode handled");
            }
        }

    }

    /**
     * Validates and snapshots the launch inputs in its constructor. Steps run in a fixed order, so
     * a missing entity is reported before missing dates, and an empty process selection is
     * reported last. The entity type id and the single-date flag are not stored but read live from
     * the panel by their getters.
     */
    private class LaunchParamRetriever {

        private int entityId;
        private int[] indicatorIds;
        private boolean lifePeriodsMode;
        private boolean launchExternalPerf;
        private boolean launchIndicators;
        private boolean launchKIID;
        private CalculationPeriods attributionPeriods;
        private MultiDates multiDates;
        private SingleDate singleDate;

        private LaunchParamRetriever() throws CheckException {
            retrieveEntityId();
            retrieveDatesOnePeriodOrFrequency();
            retrievePeriods();
            retrieveIndicators();
            retrieveSelectedCalculations();
        }

        /**
         * With no selected object of the current kind, throws a CheckException whose message
         * depends on that kind; otherwise reads the integer id through the kind's id field.
         */
        private void retrieveEntityId() throws CheckException {
            EntitySelectionMode selectedEntity = entitySelectionModeRetriever.getCurrentSelectionMode();
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(selectedEntity.getObjectType());
            if (selectedMo == null) {
                String errorMessageIfNoSelection = EntitySelectionModeUtils.getErrorMessageIfNoSelection(selectedEntity);
                throw new CheckException(errorMessageIfNoSelection);
            }
            AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(selectedEntity);
            entityId = selectedMo.get(idField);
        }

        private void retrieveDatesOnePeriodOrFrequency() throws CheckException {
            try {
                // The launcher package's own CheckException is converted to this class's type,
                // keeping its message, so launch() exposes a single exception type.
                executionCalculPeriodsPanel.checkDateMissing();
            } catch (com.brabetor.client.panels.launcher.CheckException e) {
                throw new CheckException(e.getMessage());
            }
            // True only for PeriodMode.LIFE_PERIOD_WIZARD; every other mode gives false.
            lifePeriodsMode = executionCalculPeriodsPanel.getPeriodMode()==PeriodMode.LIFE_PERIOD_WIZARD;
            // Exactly one of singleDate and multiDates is left non-null, matching the branch
            // launch() later takes through isSingleDate.
            if(executionCalculPeriodsPanel.isSingleDate()){
                singleDate = executionCalculPeriodsPanel.getSingleDate();
                multiDates = null;
            }else{
                singleDate = null;
                multiDates = executionCalculPeriodsPanel.getMultiDates();
            }
        }

        private void retrievePeriods() throws CheckException {
            attributionPeriods = executionCalculPeriodsPanel.getAttributionPeriods();
        }

        private void retrieveIndicators() throws CheckException {
            // Passes the current state of the statistics checkbox to the indicator retriever
            // together with the request for ids.
            indicatorIds = indicatorParamRetriever.getIndicatorIds(TotalReturnLauncherPanel.this.launchIndicators());
        }

        private void retrieveSelectedCalculations() {
            launchExternalPerf = TotalReturnLauncherPanel.this.launchExternalPerf();
            launchIndicators = TotalReturnLauncherPanel.this.launchIndicators();
            launchKIID = TotalReturnLauncherPanel.this.launchKIID();
            // At least one process is required; with all three boxes cleared, the launch stops
            // with the noCalculation message.
            if (!launchExternalPerf && !launchIndicators && !launchKIID) {
                throw new CheckException(ATRResource.getString("externalPerf.noCalculation"));
            }
        }

        int getEntityId() {
            return entityId;
        }

        /**
         * Evaluated at call time from the current entity kind, not captured during construction.
         */
        int getEntityTypeId() {
            return entitySelectionModeRetriever.getCurrentSelectionMode().getEntityTypeId();
        }

        int[] getIndicatorIds() {
            return indicatorIds;
        }

        boolean isSingleDate() {
            // Queries the periods panel again instead of reading the stored dates; it agrees with
            // them as long as the panel is unchanged between construction and use.
            return executionCalculPeriodsPanel.isSingleDate();
        }

        boolean isLifePeriodsMode(){
            return lifePeriodsMode;
        }

        boolean isLaunchExternalPerf() {
            return launchExternalPerf;
        }

        boolean isLaunchIndicators() {
            return launchIndicators;
        }

        boolean isLaunchKIID() {
            return launchKIID;
        }
    }

    /**
     * Unchecked, so it can pass through visitor code and launch() without declarations; its
     * message is meant for display to the user.
     */
    public static class CheckException extends RuntimeException {
        public CheckException(String message) {
            super(message);
        }
    }





}
