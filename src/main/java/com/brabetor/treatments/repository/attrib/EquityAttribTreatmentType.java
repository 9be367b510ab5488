/*
 * Defines the equity attribution treatment: its parameter fields, how it is registered with the
 * treatment framework, how its managed objects are built, and how a launch is pre-processed before
 * it runs. Every field is created through one shared builder. The static block then registers a
 * functor, a pre-processor factory, two signatures (9 addressed by portfolio, 10 by portfolio
 * lot), a periods translation and a cursor updater. createTreatmentMo builds a signature-9 or
 * signature-10 object. The pre-processor factory later reads those same fields to decide whether a
 * lot, all portfolios, all configurations or a frequency-based launch needs expanding.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class EquityAttribTreatmentType {

    /**
     * Static initializers run in textual order, so this builder must stay above INSTANCE and above
     * every field that passes it to FieldFactory.init; declaring it lower would hand them null.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("equityAttribTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Filled only by signature 9; the lot factory sets it to null explicitly.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    /**
     * Filled only by signature 10; a non-null value other than PortfolioLotType.DEFAULT_ID sends
     * the launch down the lot-resolution branch of the pre-processor.
     */
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();
    public static final BooleanField ELEMENTARY_CALCUL = FieldFactory.init(builder, "elementaryCalcul", "ELEMENTARY_CALCUL").asBoolean();
    /**
     * Registered against PEER_GROUP_CALCULATION_MO and filled from the peerGroup argument of the
     * factory methods.
     */
    public static final BooleanField REDO_PEER_GROUP = FieldFactory.init(builder, "redoPeerGroupCalculationOnly", "PEER_GROUP").asBoolean();
    /**
     * Holds the period ids as one string produced by
     * CalcOptionPeriodsParamTranslation.writePeriods; the same class is registered below as this
     * field's parameter translation.
     */
    public static final StringField PERIODS = FieldFactory.init(builder,"periods", "PERIODS").asString();

    public static final BooleanField USE_PERIODS_SETTING = FieldFactory.init(builder, "usePeriodsSetting", "USE_PERIODS_SETTING").asBoolean();
    /**
     * Nullable so a launch can omit it; the factories store the Integer argument as given, null
     * included.
     */
    public static final LinkField PERIODS_SETTING = FieldFactory.init(builder, "periodsSetting", "PERIODS_SETTING").setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);
    public static final LinkField PERIODS_GROUP = FieldFactory.init(builder, "periodsGroup", "PERIODS_GROUP").setNullAllowed(true).asLink(PeriodLotType.INSTANCE);

    /**
     * Not nullable, with default -1; the pre-processor compares it with
     * TPortfConfigType.ALL_CONFIG_MO's id to decide whether to hand the launch to
     * TreatmentsService.
     */
    public static final LinkField PORTF_CONFIG = FieldFactory.init(builder, "portfConfig", "PORTF_CONFIG").setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
    /**
     * Not nullable, with default 2; the factory methods always overwrite it with the caller's int.
     */
    public static final LinkField ELEMENTARY_RESULTS_SAVE_TYPE = FieldFactory.init(builder, "elementaryResultsSaveType", "ELEMENTARY_RESULTS_SAVE_TYPE")
            .setNullAllowed(false).setDefaultValue(2)
            .asLink(TElementaryResultsSaveType.INSTANCE);

    /**
     * Set by the factories and exposed through getFromWorkflowField, but it is not registered as a
     * parameter of either signature.
     */
    public static final BooleanField FROM_WORKFLOW = FieldFactory.init(builder, "fromWorkflow", "FROM_WORKFLOW").setDefaultValue(false).asBoolean();

    /**
     * Nullable; any non-null value makes the pre-processor delegate to TreatmentsService, and
     * TreatmentsUtils.isMultiDatesLaunch reads it when a lot is resolved.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
    /**
     * Registered in both signatures, but the factory methods in this class never set it.
     */
    public static final BooleanField FOR_MULTI_DATES = FieldFactory.init(builder, "forMultiDates", "FOR_MULTI_DATES").setDefaultValue(false).asBoolean();

    static {
        // Ties the treatment to its portfolio and lot fields, the equity-attribution launch right
        // and the attribution-effect definition; only the mutual-exclusion bypass is customised.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION,
                TreatmentDefinitionInstances.MO_ATTRIBUTION_EFFECT){
            @Override
            public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                // A bypass is built only for databases that DbUtils reports as optimizable; it
                // combines the attribution rule with the different-configurations-or-multi-date
                // rule, and every other database gets the shared NULL bypass object instead of a
                // null reference.
                if(DbUtils.isOptimizableDatabase(db)){
                    return new CompositeExclusionByPass(new AttribMutualExclusionByPass(), new DifferentConfigurationsOrMultiDate());
                }
                return MutualExclusionByPass.NULL;
            }});
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new EquityAttribPreProcessorFactory());
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_ATTRIBUTION_EFFECT, 0);
        // Signature 9 is the portfolio form. The same number is written by
        // createPortfolioTreatmentMo and passed to PortfolioLotPreProcessor and
        // TreatmentsService.create, so all of these must change together.
        TreatmentsUtils.registerNewSignature(9, INSTANCE) //
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO) //
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO) //
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO) //
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO) //
                .registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO) //
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO) //
                .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO) //
                .registerParam(REMAKE_CALCULATION,  TreatmentParameterInstances.REMAKE_CALCULATION_MO) //
                .registerParam(REDO_PEER_GROUP,  TreatmentParameterInstances.PEER_GROUP_CALCULATION_MO) //
                .registerParam(ELEMENTARY_CALCUL, TreatmentParameterInstances.ELEMENTARY_CALCUL_MO) //
                .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO) //
                .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO) //
                .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO) //
                .registerParam(ELEMENTARY_RESULTS_SAVE_TYPE, TreatmentParameterInstances.ELEMENTARY_RESULTS_SAVE_TYPE_MO);

        // Signature 10 is the lot form; its parameter list matches signature 9 except that the
        // first entry is the portfolio lot instead of the portfolio.
        TreatmentsUtils.registerNewSignature(10, INSTANCE) //
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO) //
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO) //
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO) //
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO) //
                .registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO) //
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO) //
                .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO) //
                .registerParam(REMAKE_CALCULATION,  TreatmentParameterInstances.REMAKE_CALCULATION_MO) //
                .registerParam(REDO_PEER_GROUP,  TreatmentParameterInstances.PEER_GROUP_CALCULATION_MO) //
                .registerParam(ELEMENTARY_CALCUL, TreatmentParameterInstances.ELEMENTARY_CALCUL_MO) //
                .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO) //
                .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO) //
                .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO) //
                .registerParam(ELEMENTARY_RESULTS_SAVE_TYPE, TreatmentParameterInstances.ELEMENTARY_RESULTS_SAVE_TYPE_MO);

        // Lets the framework convert the PERIODS string; keep it consistent with the writePeriods
        // call in the factory methods.
        TreatmentsUtils.registerParamTranslation(PERIODS, new CalcOptionPeriodsParamTranslation());

        // Cursor updates are keyed on PORTFOLIO_ID and split by PORTF_CONFIG, with the
        // all-configurations case included.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 0).byConfigWithAllConfigs(PORTF_CONFIG));
    }

    /**
     * Test shortcut: no multi-date frequency, fromWorkflow false, no periods setting and no
     * periods group.
     */
    public static ManagedObject createTreatmentMoForTest(boolean isLot, int entityId, int portfConfigId, Date calculDate,
                                                           Date beginDate, boolean remakeCalculation, boolean peerGroup, boolean elementary, int elementaryResultsSaveType,
                                                           int[] periodIds) {
        return createTreatmentMo(isLot, entityId, portfConfigId, calculDate, beginDate, null, remakeCalculation, peerGroup, elementary,
                elementaryResultsSaveType, false, periodIds, false, null,null);
    }

    /**
     * entityId is a portfolio id when isLot is false and a lot id when it is true. The private
     * builders take elementary before peerGroup, the reverse of this method's parameters, so the
     * calls below pass them swapped; keep that order if either signature changes.
     */
    public static ManagedObject createTreatmentMo(boolean isLot, int entityId, int portfConfigId, Date calculDate,
                                                  Date beginDate, Integer multiDatesFrequencyId, boolean remakeCalculation, boolean peerGroup, boolean elementary,
                                                  int elementaryResultsSaveType, boolean fromWorkflow, int[] periodIDs, boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(entityId, portfConfigId, calculDate, beginDate, multiDatesFrequencyId, remakeCalculation, elementary, peerGroup, elementaryResultsSaveType, fromWorkflow, periodIDs, usePeriodsSetting, periodsSettingId,periodsGroupId);
        } else {
            return createPortfolioTreatmentMo(entityId, portfConfigId, calculDate, beginDate, multiDatesFrequencyId, remakeCalculation, elementary, peerGroup, elementaryResultsSaveType, fromWorkflow, periodIDs, usePeriodsSetting, periodsSettingId,periodsGroupId);
        }
    }

    /**
     * Builds a signature-9 object. PORTFOLIO_LOT_ID is forced to null so the pre-processor does
     * not take the lot branch, and the cast decides which set overload receives that null.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfID, int configId, Date calculDate, Date beginDate,
                                                            Integer multiDatesFrequencyId, boolean remakeCalculation, boolean elementary, boolean peerGroup, int elementaryResultsSaveType, boolean fromWorkflow, int[] periods,
                                                            boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId) {
        return ManagedObjectBuilder.init(INSTANCE) //
                .set(INSTANCE.getSignatureIdField(), 9) //
                .set(PORTFOLIO_ID, ptfID) //
                .set(PORTFOLIO_LOT_ID, (Integer) null) //
                .set(CALCUL_DATE, calculDate) //
                .set(BEGIN_DATE, beginDate) //
                .set(FREQUENCY_ID, multiDatesFrequencyId) //
                .set(REMAKE_CALCULATION, remakeCalculation) //
                .set(ELEMENTARY_CALCUL, elementary) //
                .set(REDO_PEER_GROUP, peerGroup) //
                .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))
                .set(PORTF_CONFIG, configId) //
                .set(ELEMENTARY_RESULTS_SAVE_TYPE, elementaryResultsSaveType) //
                .set(FROM_WORKFLOW, fromWorkflow) //
                .set(USE_PERIODS_SETTING, usePeriodsSetting)//
                .set(PERIODS_SETTING, periodsSettingId) //
                .set(PERIODS_GROUP, periodsGroupId) //
                .getMo();
    }

    /**
     * Mirror of createPortfolioTreatmentMo for signature 10, with PORTFOLIO_ID forced to null
     * instead of the lot id.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, int configId, Date calculDate,
                                                               Date beginDate, Integer multiDatesFrequencyId, boolean remakeCalculation, boolean elementary, boolean peerGroup, int elementaryResultsSaveType, boolean fromWorkflow, int[] periods,
                                                               boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId) {
        return ManagedObjectBuilder.init(INSTANCE) //
                .set(INSTANCE.getSignatureIdField(), 10) //
                .set(PORTFOLIO_LOT_ID, ptfLotID) //
                .set(PORTFOLIO_ID, (Integer) null) //
                .set(CALCUL_DATE, calculDate) //
                .set(BEGIN_DATE, beginDate) //
                .set(FREQUENCY_ID, multiDatesFrequencyId) //
                .set(REMAKE_CALCULATION, remakeCalculation) //
                .set(ELEMENTARY_CALCUL, elementary) //
                .set(REDO_PEER_GROUP, peerGroup) //
                .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))
                .set(PORTF_CONFIG, configId) //
                .set(ELEMENTARY_RESULTS_SAVE_TYPE, elementaryResultsSaveType) //
                .set(FROM_WORKFLOW, fromWorkflow) //
                .set(USE_PERIODS_SETTING, usePeriodsSetting)//
                .set(PERIODS_SETTING, periodsSettingId) //
                .set(PERIODS_GROUP, periodsGroupId) //
                .getMo();
    }


    /**
     * Stateless adapter that exposes this type's fields through AttribTreatment, so shared
     * attribution code can read an equity treatment object without referring to the constants
     * directly.
     */
    public static class EqaAttribTreatment implements AttribTreatment {

        /**
         * Only the portfolio field is exposed; the lot field has no accessor in this adapter.
         */
        @Override
        public Field getPortfolioField() {
            return EquityAttribTreatmentType.PORTFOLIO_ID;
        }

        @Override
        public DateField getCalculDateField() {
            return EquityAttribTreatmentType.CALCUL_DATE;
        }

        @Override
        public DateField getBeginDateField() {
            return EquityAttribTreatmentType.BEGIN_DATE;
        }

        @Override
        public BooleanField getRemakeCalculationField() {
            return EquityAttribTreatmentType.REMAKE_CALCULATION;
        }

        @Override
        public BooleanField getOnlyElementaryField() {
            return EquityAttribTreatmentType.ELEMENTARY_CALCUL;
        }

        @Override
        public StringField getPeriodsField() {
            return EquityAttribTreatmentType.PERIODS;
        }

        @Override
        public BooleanField getUsePeriodSettingField() {
            return EquityAttribTreatmentType.USE_PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodSettingField() {
            return EquityAttribTreatmentType.PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodGroupField() {
            return EquityAttribTreatmentType.PERIODS_GROUP;
        }

        @Override
        public LinkField getConfigField() {
            return EquityAttribTreatmentType.PORTF_CONFIG;
        }

        @Override
        public LinkField getSaveModeField() {
            return EquityAttribTreatmentType.ELEMENTARY_RESULTS_SAVE_TYPE;
        }

        @Override
        public BooleanField getFromWorkflowField() {
            return EquityAttribTreatmentType.FROM_WORKFLOW;
        }

        @Override
        public LinkField getFrequencyField() {
            return EquityAttribTreatmentType.FREQUENCY_ID;
        }

        @Override
        public BooleanField getForMultiDatesField() {
            return EquityAttribTreatmentType.FOR_MULTI_DATES;
        }
    }

    /**
     * Returns a new adapter on each call; since the adapter holds no state, callers may also keep
     * and share one.
     */
    public static AttribTreatment getAttribTreatment() {
        return new EqaAttribTreatment();
    }

    /**
     * Picks at most one pre-processor per launch, checked in this order: lot, then all portfolios,
     * then all configurations or a frequency, otherwise none.
     */
    private static class EquityAttribPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

            // Each value may be null, which is why the comparisons below call equals on the
            // constant rather than on these values.
            Integer configId = treatmentMo.get(PORTF_CONFIG);
            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            Integer portfId = treatmentMo.get(PORTFOLIO_ID);
            Integer frequencyId = treatmentMo.get(FREQUENCY_ID);

            // A portfolio lot is resolved into its portfolios, over the period for multi-date launches
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                PortfolioLotResolverStrategy resolverStrategy;
                // For a multi-date launch the lot is resolved over the range from BEGIN_DATE to
                // CALCUL_DATE; otherwise it is resolved at CALCUL_DATE only. The lambdas read both
                // dates from treatmentMo when they are invoked, not when they are created.
                if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
                    resolverStrategy = (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE), treatmentMo.get(CALCUL_DATE), userId);
                } else {
                    resolverStrategy = (service, userId) -> service.resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE), userId);
                }
                // The resolved portfolios are written into PORTFOLIO_ID under signature 9, so each
                // generated treatment takes the portfolio form.
                return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 9, resolverStrategy, servicesRepository, db);
            }

            // Reached only when no real lot is set, so a launch carrying both a lot and the
            // all-portfolios id takes the lot path.
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) {
                return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
            } else if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(configId) || frequencyId != null) {
                TreatmentsService treatmentsService = servicesRepository.get(TreatmentsService.class);
                return treatmentsService.create(treatmentMo, 9, db, provider, taskFunctorFactoryRepository, messageCollector);
            } else {
                // A single portfolio with one configuration and no frequency gets no
                // pre-processor, and the caller receives null rather than an empty object.
                return null;
            }
        }
    }
}
