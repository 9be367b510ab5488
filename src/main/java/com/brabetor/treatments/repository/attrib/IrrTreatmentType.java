/*
 * Defines the IRR treatment type and registers everything the treatment framework needs to launch
 * it. The static block builds the type, declares its parameter fields, then registers a functor, a
 * category, two signatures (394 keyed by portfolio, 3941 keyed by portfolio lot), a periods
 * translation and a pre-processor factory. Those registrations reference the fields, so the fields
 * must be created first. createTreatmentMo fills a treatment object from plain values.
 * IrrAttribTreatment exposes the fields through the AttribTreatment interface.
 * IrrAttribPreProcessorFactory inspects a treatment object and chooses how its launch is expanded.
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
public class IrrTreatmentType {

    /**
     * Used only inside the static block. Every field is created against this builder, and INSTANCE
     * is the type it produces.
     */
    private static final TreatmentTypeBuilder builder;

    public static final TreatmentType INSTANCE;

    public final static LinkField PORTFOLIO_ID;

    public final static LinkField PORTFOLIO_LOT_ID;

    public final static DateField CALCUL_DATE;

    public final static DateField BEGIN_DATE;

    public final static StringField PERIODS;

    public final static LinkField PORTF_CONFIG;

    public final static BooleanField IS_VINTAGE;

    public final static BooleanField USE_PERIODS_SETTING;

    public final static LinkField PERIODS_SETTING;

    public final static LinkField PERIODS_GROUP;

    public final static BooleanField FROM_WORKFLOW;

    public final static LinkField FREQUENCY_ID;

    public final static BooleanField FOR_MULTI_DATES;

    static {
        // The builder must exist before any FieldFactory.init call below, because each field is
        // declared against it.
        builder = new TreatmentTypeBuilder("irrTreatment");
        INSTANCE = builder.getTreatmentType();

        PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
        PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
        CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
        BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
        PERIODS = FieldFactory.init(builder, "periods", "PERIODS").asString();

        // Defaults to -1 and is declared non-nullable. The pre-processor factory compares this
        // value with the id of ALL_CONFIG_MO.
        PORTF_CONFIG = FieldFactory.init(builder, "portfConfig", "PORTF_CONFIG")
            .setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
        IS_VINTAGE = FieldFactory.init(builder, "isVintage", "IS_VINTAGE").setDefaultValue(Boolean.FALSE).asBoolean();
        USE_PERIODS_SETTING = FieldFactory.init(builder, "usePeriodsSetting", "USE_PERIODS_SETTING").asBoolean();
        // Nullable, like PERIODS_GROUP, because createTreatmentMo receives these ids as Integer
        // values that may be null.
        PERIODS_SETTING = FieldFactory.init(builder, "periodsSetting", "PERIODS_SETTING")
            .setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);
        PERIODS_GROUP = FieldFactory.init(builder, "periodsGroup", "PERIODS_GROUP")
            .setNullAllowed(true).asLink(PeriodLotType.INSTANCE);
        FROM_WORKFLOW = FieldFactory.init(builder, "fromWorkflow", "FROM_WORKFLOW")
            .setDefaultValue(Boolean.valueOf(false)).asBoolean();

        // Nullable. Any non-null frequency sends a single-portfolio launch down the
        // TreatmentsService path in the pre-processor factory.
        FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
            .setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
        FOR_MULTI_DATES = FieldFactory.init(builder, "forMultiDates", "FOR_MULTI_DATES")
            .setDefaultValue(Boolean.valueOf(false)).asBoolean();

        // The functor is given both the portfolio and the lot link fields, the LAUNCH_IRR right
        // and the MO_IRR definition. Only its mutual-exclusion bypass is customised.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_IRR, 
                TreatmentDefinitionInstances.MO_IRR) {
            @Override
            public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                // On an optimizable database, the attrib bypass and the configuration/multi-date
                // bypass are combined. Any other database gets MutualExclusionByPass.NULL.
                if (DbUtils.isOptimizableDatabase(db)) {
                    return new CompositeExclusionByPass(new AttribMutualExclusionByPass(), new DifferentConfigurationsOrMultiDate());
                }
                return MutualExclusionByPass.NULL;
            }
        });
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IRR, 0);
        // Signature 394 identifies the treatment by PORTFOLIO_ID. Signature 3941 below registers
        // the same parameters in the same order, but with PORTFOLIO_LOT_ID in its place.
        TreatmentsUtils.registerNewSignature(394, INSTANCE)
            .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
            .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO)
            .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
            .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
            .registerParam(FREQUENCY_ID , TreatmentParameterInstances.FREQUENCY_MO)
            .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)
            .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO)
            .registerParam(IS_VINTAGE, TreatmentParameterInstances.IS_VINTAGE_MO)
            .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO)
            .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO)
            .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO)
            ;

        TreatmentsUtils.registerNewSignature(3941, INSTANCE)
            .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
            .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO)
            .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
            .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
            .registerParam(FREQUENCY_ID , TreatmentParameterInstances.FREQUENCY_MO)
            .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)
            .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO)
            .registerParam(IS_VINTAGE, TreatmentParameterInstances.IS_VINTAGE_MO)
            .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO)
            .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO)
            .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO)
            ;


        // PERIODS is stored as a string. This translation pairs with the writePeriods call in
        // createTreatmentMo, which serialises the int[] into that string.
        TreatmentsUtils.registerParamTranslation(PERIODS, new CalcOptionPeriodsParamTranslation()); 
        // Consulted when a sequence is prepared; see IrrAttribPreProcessorFactory for how the
        // branch is chosen.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IrrAttribPreProcessorFactory());
    }

    /**
     * isLot decides only which link receives entityId; every other value is set the same way in
     * both branches. For example, isLot=true with entityId=12 sets PORTFOLIO_LOT_ID=12 and leaves
     * PORTFOLIO_ID unset. FOR_MULTI_DATES is not set here.
     */
    public static ManagedObject createTreatmentMo(
            boolean isLot, int entityId, Date calculDate, Date beginDate, Integer frequencyId, int[] periods, int configId, Boolean isVintage, boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId, boolean fromWorkflow) {
        if (isLot) {
            return  ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 394)
                    .set(PORTFOLIO_LOT_ID, entityId)
                    .set(CALCUL_DATE, calculDate)
                    .set(BEGIN_DATE, beginDate)
                    .set(FREQUENCY_ID, frequencyId)
                    .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))
                    .set(PORTF_CONFIG, configId)
                    .set(IS_VINTAGE, isVintage)
                    .set(USE_PERIODS_SETTING , usePeriodsSetting)
                    .set(PERIODS_SETTING, periodsSettingId)
                    .set(PERIODS_GROUP, periodsGroupId)
                    .set(FROM_WORKFLOW, fromWorkflow)
                    .getMo()
            ;
        } else {
            return  ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 394)
                    .set(PORTFOLIO_ID, entityId)
                    .set(CALCUL_DATE, calculDate)
                    .set(BEGIN_DATE, beginDate)
                    .set(FREQUENCY_ID, frequencyId)
                    .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))
                    .set(PORTF_CONFIG, configId)
                    .set(IS_VINTAGE, isVintage)
                    .set(USE_PERIODS_SETTING , usePeriodsSetting)
                    .set(PERIODS_SETTING, periodsSettingId)
                    .set(PERIODS_GROUP, periodsGroupId)
                    .set(FROM_WORKFLOW, fromWorkflow)
                    .getMo()
            ;
        }
    }

    /**
     * Maps each AttribTreatment accessor onto a static field of IrrTreatmentType. It holds no
     * state, so any instance behaves like any other.
     */
    public static class IrrAttribTreatment implements AttribTreatment {

        @Override
        public Field getPortfolioField() {
            return IrrTreatmentType.PORTFOLIO_ID;
        }

        @Override
        public DateField getCalculDateField() {
            return IrrTreatmentType.CALCUL_DATE;
        }

        @Override
        public DateField getBeginDateField() {
            return IrrTreatmentType.BEGIN_DATE;
        }

        /**
         * Returns null because IrrTreatmentType declares no remake-calculation field. The
         * only-elementary and save-mode accessors return null for the same reason.
         */
        @Override
        public BooleanField getRemakeCalculationField() {
            return null;
        }

        @Override
        public BooleanField getOnlyElementaryField() {
            return null;
        }

        @Override
        public StringField getPeriodsField() {
            return IrrTreatmentType.PERIODS;
        }

        @Override
        public BooleanField getUsePeriodSettingField() {
            return IrrTreatmentType.USE_PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodSettingField() {
            return IrrTreatmentType.PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodGroupField() {
            return IrrTreatmentType.PERIODS_GROUP;
        }

        @Override
        public LinkField getConfigField() {
            return IrrTreatmentType.PORTF_CONFIG;
        }

        @Override
        public LinkField getSaveModeField() {
            return null;
        }

        @Override
        public BooleanField getFromWorkflowField() {
            return IrrTreatmentType.FROM_WORKFLOW;
        }

        @Override
        public LinkField getFrequencyField() {
            return IrrTreatmentType.FREQUENCY_ID;
        }

        @Override
        public BooleanField getForMultiDatesField() {
            return IrrTreatmentType.FOR_MULTI_DATES;
        }

    }

    /**
     * Returns a new instance on every call. This is harmless because IrrAttribTreatment is
     * stateless.
     */
    public static AttribTreatment getAttribTreatment() {
        return new IrrAttribTreatment();
    }

    /**
     * Picks a pre-processor from the launch scope, checking lot first, then all portfolios, then
     * all configs or frequency.
     */
    private static class IrrAttribPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo,
                ServicesRepository servicesRepository, Db db,
                TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            // All four values are read up front. The lot, portfolio and frequency ids may be null.
            Integer configId = treatmentMo.get(PORTF_CONFIG);
            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            Integer portfId = treatmentMo.get(PORTFOLIO_ID);
            Integer frequencyId = treatmentMo.get(FREQUENCY_ID);
            // A lot launch needs a non-null lot id that is not DEFAULT_ID. A lot id equal to
            // DEFAULT_ID falls through to the portfolio checks.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                PortfolioLotResolverStrategy resolverStrategy;
                // For a multi-date launch, the lot is resolved over the BEGIN_DATE to CALCUL_DATE
                // period; otherwise it is resolved at CALCUL_DATE only. The lambdas read the dates
                // from treatmentMo when the resolver runs, not now.
                if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
                    resolverStrategy = (service, userId) ->
                        service.resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE), treatmentMo.get(CALCUL_DATE), userId);
                } else {
                    resolverStrategy = (service, userId) ->
                        service.resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE), userId);
                }
                // Given both link fields, so the resolved lot can be expanded onto PORTFOLIO_ID
                // under signature 394.
                return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID,
                        394, resolverStrategy, servicesRepository, db);
            } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) {
                return AllPortfolioPreProcessor.createForAttribUsed(IrrTreatmentType.PORTFOLIO_ID, db);
            } else if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(configId) || frequencyId != null) {
                TreatmentsService service = servicesRepository.get(TreatmentsService.class);
                return service.create(treatmentMo, 394, db, provider, taskFunctorFactoryRepository, messageCollector);
            }
            // Reached for a single portfolio with a config other than ALL_CONFIG_MO and a null
            // frequency.
            return null;
        }
    }
}
