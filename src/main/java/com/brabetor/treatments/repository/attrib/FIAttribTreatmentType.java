/*
 * Defines the fixed-income attribution treatment: its parameter fields, its registration with the
 * treatment framework, factory methods that build treatment objects, and the choice of
 * pre-processing when a launch starts. Every field is created from one shared builder. The static
 * block then registers a functor, two signatures (11 keyed on a portfolio, 12 keyed on a portfolio
 * lot), a period translation and a cursor updater, all over those same fields. createTreatmentMo
 * fills the fields and picks signature 11 or 12 from isLot. At sequence time,
 * FIAPreProcessorFactory reads the entity, configuration and frequency values to choose a lot,
 * all-portfolio or generic pre-processor, or none.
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
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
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
import com.brabetor.metamodel.tech.TechModuleOptionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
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
import java.util.Locale;

/**
 * Holds no instance state: the type, its fields and its registrations all live in static members
 * that run once, when the class is initialised.
 */
@Processes
public class FIAttribTreatmentType {

    /**
     * Must stay the first static field, because static initialisers run in textual order and
     * INSTANCE and every FieldFactory.init call below read it; moving it lower would hand them a
     * null builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("fiaTreatment");

    /**
     * The treatment type shared by the functor, the signatures, the cursor updater and every
     * object built by createTreatmentMo.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Entity key for signature 11, and the field the lot pre-processor and the all-portfolio
     * pre-processor are told to fill.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);
    /**
     * Entity key for signature 12; objects built for signature 11 leave it unset, so readers must
     * allow null.
     */
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);

    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final BooleanField REMAKE_CALCULATION = FieldFactory
            .init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();
    public static final BooleanField ELEMENTARY_CALCUL = FieldFactory
            .init(builder, "elementaryCalcul", "ELEMENTARY_CALCUL").asBoolean();
    public static final StringField PERIODS = FieldFactory.init(builder, "periods", "PERIODS").asString();
    /**
     * Declared non-nullable with a default of -1; the pre-processor compares it against the
     * all-configurations id to decide whether to expand the launch.
     */
    public static final LinkField PORTF_CONFIG = FieldFactory.init(builder, "portfConfig", "PORTF_CONFIG")
            .setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
    public static final BooleanField USE_PERIODS_SETTING = FieldFactory
            .init(builder, "usePeriodsSetting", "USE_PERIODS_SETTING").asBoolean();
    /**
     * Nullable because a launch may list explicit periods in PERIODS instead of naming a periods
     * setting.
     */
    public static final LinkField PERIODS_SETTING = FieldFactory.init(builder, "periodsSetting", "PERIODS_SETTING")
            .setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);
    public static final LinkField PERIODS_GROUP = FieldFactory.init(builder, "periodsGroup", "PERIODS_GROUP")
            .setNullAllowed(true).asLink(PeriodLotType.INSTANCE);
    public static final BooleanField FROM_WORKFLOW = FieldFactory.init(builder, "fromWorkflow", "FROM_WORKFLOW")
            .setDefaultValue(false).asBoolean();
    /**
     * Nullable; a non-null value is what makes the pre-processor treat the launch as needing the
     * generic service expansion.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
            .setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
    /**
     * Registered as the multi-dates parameter in both signatures, but the factory methods below
     * never set it.
     */
    public static final BooleanField FOR_MULTI_DATES = FieldFactory.init(builder, "forMultiDates", "FOR_MULTI_DATES")
            .setDefaultValue(false).asBoolean();

    static {
        // One functor serves both signatures: it gets both entity fields, the LAUNCH_FIA launch
        // right and the fixed-income treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_FIA,
                        TreatmentDefinitionInstances.MO_FIXED_INCOME) {

                    @Override
                    public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale,
                            int userId, Db db, SecurityGroupCache securityGroupCache) {
                        AccessFactory accessFactory = AccessFactory.init(profileManager, locale);
                        // Access is granted only when the user holds the LAUNCH_FIA right and at
                        // least one of the three method module options checked in getMethodAccess.
                        return accessFactory.and(accessFactory.accessible(TechUnitRightType.LAUNCH_FIA),
                                getMethodAccess(accessFactory));
                    }

                    @Override
                    public boolean shouldOptimizeSequence() {
                        // Returns true unconditionally, so sequences of this treatment are always
                        // offered for optimisation.
                        return true;
                    }

                    private Access getMethodAccess(AccessFactory accessFactory) {
                        // Nested ors: any one of the spread, bond or bond-KR module options is
                        // enough.
                        return accessFactory.or(accessFactory.accessible(TechModuleOptionType.FIA_SPREAD_METHOD),
                                accessFactory.or(accessFactory.accessible(TechModuleOptionType.FIA_OBLI),
                                        accessFactory.accessible(TechModuleOptionType.FIA_OBLI_KR)));
                    }

                    @Override
                    public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                        // When the database is not optimizable, the NULL bypass is returned and
                        // the two composite filters below are never built.
                        if (!DbUtils.isOptimizableDatabase(db)) {
                            return MutualExclusionByPass.NULL;
                        }
                        // Combines two bypass filters; the names suggest one for attribution runs
                        // and one for differing configurations or multi-date runs, and how they
                        // are combined is left to CompositeExclusionByPass.
                        return new CompositeExclusionByPass(new AttribMutualExclusionByPass(),
                                new DifferentConfigurationsOrMultiDate());
                    }

                });

        // Places the fixed-income definition in category 0.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_FIXED_INCOME, 0);

        // Hooks in the factory defined at the bottom of this class, which runs when a sequence
        // containing this treatment is prepared.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FIAPreProcessorFactory());

        // Signature 11 maps the fields of a single-portfolio launch to treatment parameters; apart
        // from its first entry, its list matches signature 12 entry for entry, so a new parameter
        // must be added to both. FROM_WORKFLOW is not mapped in either.
        TreatmentsUtils.registerNewSignature(11, INSTANCE)//
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)//
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)//
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)//
                .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO)//
                .registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO)//
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)//
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO)//
                .registerParam(ELEMENTARY_CALCUL, TreatmentParameterInstances.ELEMENTARY_CALCUL_MO)//
                .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO)//
                .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO)//
                .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO)//
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO);

        // Signature 12 is the portfolio-lot form and differs from 11 only in using
        // PORTFOLIO_LOT_ID as its entity parameter.
        TreatmentsUtils.registerNewSignature(12, INSTANCE)//
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)//
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)//
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)//
                .registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO)//
                .registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO)//
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)//
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO)//
                .registerParam(ELEMENTARY_CALCUL, TreatmentParameterInstances.ELEMENTARY_CALCUL_MO)//
                .registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO)//
                .registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO)//
                .registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO)//
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO);

        // Uses the same translation class that writes the PERIODS string in the factory methods,
        // so the stored text and its parameter reading share one format.
        TreatmentsUtils.registerParamTranslation(PERIODS, new CalcOptionPeriodsParamTranslation());

        // Result cursors are keyed on PORTFOLIO_ID and segmented by PORTF_CONFIG, with the
        // all-configurations case included.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID,
                new FIAResultTypeProvider()).byConfigWithAllConfigs(PORTF_CONFIG));
    }

    /**
     * Convenience overload for callers outside a workflow: it forwards every argument unchanged
     * and passes fromWorkflow as false.
     */
    public static ManagedObject createTreatmentMo(boolean isLot, int entityId, int portfConfigId, Date calculDate,
            Date beginDate, Integer multiDatesFrequencyId, boolean remakeCalculation, boolean onlyElementaryPeriods,
            int[] periodIds, boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId) {
        return createTreatmentMo(isLot, entityId, portfConfigId, calculDate, beginDate, multiDatesFrequencyId,
                remakeCalculation, onlyElementaryPeriods, false, periodIds, usePeriodsSetting, periodsSettingId,
                periodsGroupId);
    }

    /**
     * isLot alone decides the signature: true gives signature 12 with entityId stored as the lot,
     * false gives signature 11 with entityId stored as the portfolio.
     */
    public static ManagedObject createTreatmentMo(boolean isLot, int entityId, int portfConfigId, Date calculDate,
            Date beginDate, Integer multiDatesFrequencyId, boolean remakeCalculation, boolean onlyElementaryPeriods,
            boolean fromWorkflow, int[] periodIds, boolean usePeriodsSetting, Integer periodsSettingId,
            Integer periodsGroupId) {
        if (isLot) {
            return createTreatmentLotMo(entityId, portfConfigId, calculDate, beginDate, multiDatesFrequencyId,
                    remakeCalculation, onlyElementaryPeriods, fromWorkflow, periodIds, usePeriodsSetting,
                    periodsSettingId, periodsGroupId);
        } else {
            return createTreatmentMo(entityId, portfConfigId, calculDate, beginDate, multiDatesFrequencyId,
                    remakeCalculation, onlyElementaryPeriods, fromWorkflow, periodIds, usePeriodsSetting,
                    periodsSettingId, periodsGroupId);
        }
    }

    /**
     * Builds a signature-11 object and leaves PORTFOLIO_LOT_ID unset. The periods array is
     * serialised into the PERIODS string through CalcOptionPeriodsParamTranslation, and the boxed
     * Integer arguments may be null, since their fields are nullable.
     */
    private static ManagedObject createTreatmentMo(int entityId, int portfConfigId, Date calculDate, Date beginDate,
            Integer multiDatesFrequencyId, boolean remakeCalculation, boolean onlyElementaryPeriods,
            boolean fromWorkflow, int periods[], boolean usePeriodsSetting, Integer periodsSettingId,
            Integer periodsGroupId) {
        return ManagedObjectBuilder.init(INSTANCE)//
                .set(INSTANCE.getSignatureIdField(), 11)//
                .set(PORTFOLIO_ID, entityId)//
                .set(CALCUL_DATE, calculDate)//
                .set(BEGIN_DATE, beginDate)//
                .set(FREQUENCY_ID, multiDatesFrequencyId)//
                .set(REMAKE_CALCULATION, remakeCalculation)//
                .set(ELEMENTARY_CALCUL, onlyElementaryPeriods)//
                .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))//
                .set(PORTF_CONFIG, portfConfigId)//
                .set(FROM_WORKFLOW, fromWorkflow)//
                .set(USE_PERIODS_SETTING, usePeriodsSetting)//
                .set(PERIODS_SETTING, periodsSettingId)//
                .set(PERIODS_GROUP, periodsGroupId)//
                .getMo();
    }

    /**
     * Same as the portfolio builder except for signature 12 and PORTFOLIO_LOT_ID, which leaves
     * PORTFOLIO_ID unset; a field added to one builder normally needs adding to the other.
     */
    private static ManagedObject createTreatmentLotMo(int entityId, int portfConfigId, Date calculDate, Date beginDate,
            Integer multiDatesFrequencyId, boolean remakeCalculation, boolean onlyElementaryPeriods,
            boolean fromWorkflow, int periods[], boolean usePeriodsSetting, Integer periodsSettingId,
            Integer periodsGroupId) {
        return ManagedObjectBuilder.init(INSTANCE)//
                .set(INSTANCE.getSignatureIdField(), 12)//
                .set(PORTFOLIO_LOT_ID, entityId)//
                .set(CALCUL_DATE, calculDate)//
                .set(BEGIN_DATE, beginDate)//
                .set(FREQUENCY_ID, multiDatesFrequencyId)//
                .set(REMAKE_CALCULATION, remakeCalculation)//
                .set(ELEMENTARY_CALCUL, onlyElementaryPeriods)//
                .set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods))//
                .set(PORTF_CONFIG, portfConfigId)//
                .set(FROM_WORKFLOW, fromWorkflow)//
                .set(USE_PERIODS_SETTING, usePeriodsSetting)//
                .set(PERIODS_SETTING, periodsSettingId)//
                .set(PERIODS_GROUP, periodsGroupId)//
                .getMo();
    }

    /**
     * Adapter that lets generic attribution code reach this type's fields through the
     * AttribTreatment interface without naming FIAttribTreatmentType.
     */
    private static class FiaAttribTeatment implements AttribTreatment {

        @Override
        public Field getPortfolioField() {
            // Exposes only the portfolio field, never the lot field.
            return PORTFOLIO_ID;
        }

        @Override
        public DateField getCalculDateField() {
            return CALCUL_DATE;
        }

        @Override
        public DateField getBeginDateField() {
            return BEGIN_DATE;
        }

        @Override
        public BooleanField getRemakeCalculationField() {
            return REMAKE_CALCULATION;
        }

        @Override
        public BooleanField getOnlyElementaryField() {
            return ELEMENTARY_CALCUL;
        }

        @Override
        public StringField getPeriodsField() {
            return PERIODS;
        }

        @Override
        public BooleanField getUsePeriodSettingField() {
            return USE_PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodSettingField() {
            return PERIODS_SETTING;
        }

        @Override
        public LinkField getPeriodGroupField() {
            return PERIODS_GROUP;
        }

        @Override
        public LinkField getConfigField() {
            return PORTF_CONFIG;
        }

        @Override
        public LinkField getSaveModeField() {
            // This type declares no save-mode field, so null is returned here.
            return null;
        }

        @Override
        public BooleanField getFromWorkflowField() {
            return FROM_WORKFLOW;
        }

        @Override
        public LinkField getFrequencyField() {
            return FREQUENCY_ID;
        }
        @Override
        
        public BooleanField getForMultiDatesField() {
            return FOR_MULTI_DATES;
        }
    }

    /**
     * Returns a new stateless adapter on each call; instances carry no data of their own.
     */
    public static AttribTreatment getAttribTreatment() {
        return new FiaAttribTeatment();
    }

    /**
     * Chooses the pre-processor for one treatment object. Its branches are tested in order, so a
     * lot launch wins over all-portfolios, and both win over the all-config or frequency case.
     */
    private static class FIAPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            // Values are read as Integer because either entity field, and FREQUENCY_ID, may be
            // unset, depending on the signature used to build the object.
            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            Integer portfId = treatmentMo.get(PORTFOLIO_ID);
            Integer configId = treatmentMo.get(PORTF_CONFIG);
            Integer frequencyId = treatmentMo.get(FREQUENCY_ID);

            // Lot branch: it needs a lot id that is present and not the default lot. A
            // signature-11 object has no lot id, so it falls through to the later checks.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                PortfolioLotResolverStrategy resolverStrategy;
                // For a multi-date launch, the lot is resolved over the span from BEGIN_DATE to
                // CALCUL_DATE; otherwise it is resolved at CALCUL_DATE only. The lambdas read the
                // dates from treatmentMo when they are invoked, not when they are created.
                if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
                    resolverStrategy = (s, id) -> s.resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE),
                            treatmentMo.get(CALCUL_DATE), id);
                } else {
                    resolverStrategy = (s, id) -> s.resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE),
                            id);
                }
                // Passes PORTFOLIO_ID and signature 11 with the lot field, so the lot
                // pre-processor works with portfolio-level signature-11 entries.
                return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 11,
                        resolverStrategy, servicesRepository, db);
            } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) {
                // Reached only when no specific lot is set and the portfolio is the all-portfolios
                // id; this branch is taken even if a frequency or the all-configurations value is
                // also set.
                return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
            } else if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(configId) || frequencyId != null) {
                // Reached for a single portfolio whose configuration is the all-configurations id,
                // or whose launch has any frequency; both cases are handed to the generic
                // TreatmentsService with signature 11.
                return servicesRepository.get(TreatmentsService.class).create(treatmentMo, 11, db, provider,
                        taskFunctorFactoryRepository, messageCollector);
            } else {
                // A single portfolio with one configuration and no frequency gets no
                // pre-processor, and null is returned.
                return null;
            }
        }

    }


}
