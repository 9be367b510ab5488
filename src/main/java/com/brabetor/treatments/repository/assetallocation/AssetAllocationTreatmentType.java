/*
 * Defines the asset allocation treatment type. It declares the type's parameter fields and two
 * launch signatures: 29 is keyed by portfolio and 30 by portfolio lot. The static initializer runs
 * once, at class initialization, and registers in order a functor for access and mutual exclusion,
 * a category, a sequence pre-processor factory, both signatures and a segmented cursor updater.
 * The static factory methods build treatment objects for either signature from an EntityPeriod. At
 * sequence time the pre-processor factory reads the lot, portfolio, configuration and frequency
 * values back from such an object to choose how the launch is expanded.
 */
package com.brabetor.treatments.repository.assetallocation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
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
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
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
import com.brabetor.treatments.repository.attrib.DifferentConfigurationsOrMultiDate;
import com.brabetor.treatments.repository.attrib.MultiDatesFrequencyTreatement;
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.EntityPeriod;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;
import java.util.Locale;

/**
 * @see com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances#MO_ASSET_ALLOCATION
 */
@Processes
public class AssetAllocationTreatmentType {

    /**
     * Must stay the first static field. INSTANCE and every field below are created from this
     * builder, and Java runs static initializers in textual order, so moving it lower would leave
     * it null when they are built.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
            "assetAllocationTreatment");

    /**
     * Shared key for every registration in the static block and for every object the factory
     * methods build.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    /**
     * Used only by signature 30 and createTreatmentLotMo. The pre-processor treats a null value,
     * or one equal to PortfolioLotType.DEFAULT_ID, as no lot.
     */
    private static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);
    /**
     * Holds the EntityPeriod end date. Single-date lot resolution uses it alone, and multi-date
     * resolution uses it as the period end.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
            .asDate();
    private static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    /**
     * Declared non-null with default -1, the same value the overload without a configuration
     * argument passes. The cursor updater segments results by this field, with all-configurations
     * handling.
     */
    public static final LinkField PORTF_CONFIG = FieldFactory.init(builder, "portfConfig",
            "PORTF_CONFIG").setDefaultValue(-1).setNullAllowed(
            false).asLink(
            TPortfConfigType.INSTANCE);

    /**
     * <p>
     * false is default value
     * </p>
     */
    private static final BooleanField FROM_WORKFLOW = FieldFactory.init(builder, "fromWorkflow",
            "FROM_WORKFLOW")
            .setDefaultValue(false).asBoolean();
    /**
     * <p>
     * May be {@code null}.
     * </p>
     *
     * @see #FOR_MULTI_DATES
     */
    private static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
            .setNullAllowed(true)
            .asLink(TFrequencyType.INSTANCE);
    /**
     * <p>
     * false is default value
     * </p>
     */
    private static final BooleanField FOR_MULTI_DATES = FieldFactory.init(builder, "forMultiDates",
            "FOR_MULTI_DATES")
            .setDefaultValue(false).asBoolean();
    /**
     * <p>
     * false is default value
     * </p>
     */
    public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder, "remakeCalculation",
            "REMAKE_CALCULATION")
            .setDefaultValue(
                    false).asBoolean();

    static {
        // Registers the functor with both the portfolio and lot link fields, gated on the
        // LAUNCH_ASSET_ALLOCATION right.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
                PORTFOLIO_ID,
                PORTFOLIO_LOT_ID,
                TechUnitRightType.LAUNCH_ASSET_ALLOCATION, TreatmentDefinitionInstances.MO_ASSET_ALLOCATION) {
            @Override
            public Access getAccess(
                    final ManagedObject treatmentMo,
                    final ProfileManager profileManager,
                    final Locale locale,
                    final int userId,
                    final Db db,
                    final SecurityGroupCache securityGroupCache) {
                // Access depends only on whether the profile holds the launch right. The treatment
                // object, user id, database and security group cache passed in are not read.
                final AccessFactory accessFactory = AccessFactory.init(profileManager,
                        locale);
                return accessFactory.accessible(TechUnitRightType.LAUNCH_ASSET_ALLOCATION);
            }

            @Override
            public boolean shouldOptimizeSequence() {
                // Sequence optimization is requested whatever the treatment's values.
                return true;
            }

            @Override
            public MutualExclusionByPass getByPassFilter(
                    final ManagedObject treatmentMo,
                    final Db db) {
                // On databases that DbUtils reports as optimizable, exclusion can be bypassed
                // through DifferentConfigurationsOrMultiDate. Elsewhere MutualExclusionByPass.NULL
                // is returned for every treatment.
                if (DbUtils.isOptimizableDatabase(db)) {
                    return new DifferentConfigurationsOrMultiDate();
                }
                return MutualExclusionByPass.NULL;
            }
        });
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_ASSET_ALLOCATION, 0);

        // Register on treatment type
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new AssetAllocationPreProcessorFactory());

        // Signature 29 is the portfolio-keyed launch and registers no frequency parameter. It is
        // also the id the pre-processor passes on when it expands lots or delegates to
        // TreatmentsService.
        TreatmentsUtils.registerNewSignature(29, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO)
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO);

        // Signature 30 is the lot-keyed launch and adds FREQUENCY_ID. The pre-processor passes
        // that field to isMultiDatesLaunch to choose between period and single-date lot
        // resolution.
        TreatmentsUtils.registerNewSignature(30, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO)
                .registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO)
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO);

        // Register the segmented updater of the treatment type
        TreatmentsUtils.registerCursorUpdater(
                INSTANCE,
                new SegmentableResultCursorUpdater(
                        PORTFOLIO_ID, new ResultTypeProvider()
                ).byConfigWithAllConfigs(PORTF_CONFIG)
        );
    }

    /**
     * Shortcut for launches not started from a workflow; it forwards with fromWorkflow set to
     * false.
     */
    public static ManagedObject createTreatmentMo(
            final boolean isLot,
            final int portfConfigId,
            final Integer multiDatesFrequencyId,
            final boolean remakeCalculation,
            final EntityPeriod entityPeriod) {
        return createTreatmentMo(isLot, portfConfigId, multiDatesFrequencyId, false,
                remakeCalculation, entityPeriod);
    }

    public static ManagedObject createTreatmentMo(
            final boolean isLot,
            final int portfConfigId,
            final Integer multiDatesFrequencyId,
            final boolean fromWorkflow,
            final boolean remakeCalculation,
            final EntityPeriod entityPeriod) {
        // The signature is chosen by isLot. True builds a signature-30 object whose lot field
        // holds the entity id; false builds a signature-29 object whose portfolio field holds it.
        if (isLot) {
            return createTreatmentLotMo(
                    portfConfigId,
                    multiDatesFrequencyId,
                    fromWorkflow,
                    remakeCalculation,
                    entityPeriod);
        }
        return createTreatmentMo(
                portfConfigId,
                multiDatesFrequencyId,
                fromWorkflow,
                remakeCalculation,
                entityPeriod);
    }

    public static ManagedObject createTreatmentMo(
            final boolean isLot,
            final Integer multiDatesFrequencyId,
            final boolean fromWorkflow,
            final boolean remakeCalculation,
            final EntityPeriod entityPeriod) {
        // Uses -1 as the configuration, which matches PORTF_CONFIG's declared default.
        return createTreatmentMo(isLot, -1, multiDatesFrequencyId, fromWorkflow, remakeCalculation,
                entityPeriod);
    }

    private static ManagedObject createTreatmentMo(
            final int portfConfigId,
            final Integer multiDatesFrequencyId,
            final boolean fromWorkflow,
            final boolean remakeCalculation,
            final EntityPeriod entityPeriod) {
        // Maps the EntityPeriod onto signature 29: the entity id goes to PORTFOLIO_ID, the end
        // date to CALCUL_DATE and the begin date to BEGIN_DATE. PORTFOLIO_LOT_ID and
        // FOR_MULTI_DATES are not set here. multiDatesFrequencyId may be null, and the field is
        // declared nullable.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 29)
                .set(PORTFOLIO_ID, entityPeriod.getEntityId())
                .set(CALCUL_DATE, entityPeriod.getEndDate())
                .set(BEGIN_DATE, entityPeriod.getBeginDate())
                .set(FREQUENCY_ID, multiDatesFrequencyId)
                .set(PORTF_CONFIG, portfConfigId)
                .set(FROM_WORKFLOW, fromWorkflow)
                .set(REMAKE_CALCULATION, remakeCalculation)
                .getMo();
    }

    private static ManagedObject createTreatmentLotMo(
            final int portfConfigId,
            final Integer multiDatesFrequencyId,
            final boolean fromWorkflow,
            final boolean remakeCalculation,
            final EntityPeriod entityPeriod) {
        // Same mapping as the portfolio variant, but with signature 30 and the entity id in
        // PORTFOLIO_LOT_ID. The pre-processor therefore takes its lot branch unless that id equals
        // PortfolioLotType.DEFAULT_ID.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 30)
                .set(PORTFOLIO_LOT_ID, entityPeriod.getEntityId())
                .set(CALCUL_DATE, entityPeriod.getEndDate())
                .set(BEGIN_DATE, entityPeriod.getBeginDate())
                .set(FREQUENCY_ID, multiDatesFrequencyId)
                .set(PORTF_CONFIG, portfConfigId)
                .set(FROM_WORKFLOW, fromWorkflow)
                .set(REMAKE_CALCULATION, remakeCalculation)
                .getMo();
    }

    /**
     * Exposes this type's fields through MultiDatesFrequencyTreatement, so shared code can read
     * the portfolio, dates, configuration, workflow flag, frequency and multi-date flag without
     * referring to this class. The portfolio accessor returns PORTFOLIO_ID, never the lot field,
     * and the class holds no state.
     */
    private static class AssetAllocationAttribTeatment implements
            MultiDatesFrequencyTreatement {

        @Override
        public Field getPortfolioField() {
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
        public LinkField getConfigField() {
            return PORTF_CONFIG;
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

        @Override
        public BooleanField getRemakeCalculationField() {
            return REMAKE_CALCULATION;
        }
    }

    public static MultiDatesFrequencyTreatement getAttribTreatment() {
        // A new stateless adapter is returned on each call.
        return new AssetAllocationAttribTeatment();
    }

    /**
     * Chooses the pre-processor by testing the treatment's values in a fixed order; the first
     * branch that matches wins.
     */
    private static class AssetAllocationPreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(
                final ManagedObject treatmentMo,
                final ServicesRepository servicesRepository,
                final Db db,
                final TaskFunctorRepository provider,
                final TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                final MessageCollector messageCollector) {
            final Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            final Integer portfId = treatmentMo.get(PORTFOLIO_ID);
            final Integer configId = treatmentMo.get(PORTF_CONFIG);
            final Integer frequencyId = treatmentMo.get(FREQUENCY_ID);
            // A real lot takes priority over the portfolio, configuration and frequency values. It
            // is handed to PortfolioLotPreProcessor together with both link fields and signature
            // 29.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                final PortfolioLotResolverStrategy resolverStrategy;
                // Both strategies capture treatmentMo and read its dates only when invoked, not
                // when created. Multi-date launches resolve the lot over BEGIN_DATE to
                // CALCUL_DATE, and other launches resolve it at CALCUL_DATE alone.
                if (TreatmentsUtils
                        .isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
                    resolverStrategy = (service, userId) -> service
                            .resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE),
                                    treatmentMo.get(CALCUL_DATE), userId);
                } else {
                    resolverStrategy = (service, userId) -> service
                            .resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE),
                                    userId);
                }
                return PortfolioLotPreProcessor.createAttribUsedOnly(
                        PORTFOLIO_LOT_ID, PORTFOLIO_ID,
                        29,
                        resolverStrategy, servicesRepository, db);
            } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) {
                // Reached only when there is no usable lot. The all-portfolios id is handed to
                // AllPortfolioPreProcessor on the portfolio field.
                return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
            } else if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(configId) && frequencyId == null) {
                // A specific configuration with no frequency gets no pre-processor. For example,
                // lot null, a single portfolio, a configuration other than the all-configurations
                // id and FREQUENCY_ID null all lead here.
                return null;
            } else {
                // The remaining cases are the all-configurations id, or a frequency being present.
                // They are delegated to TreatmentsService under signature 29 with the caller's
                // repositories and message collector.
                return servicesRepository.get(TreatmentsService.class).create(
                        treatmentMo, 29, db,
                        provider, taskFunctorFactoryRepository,
                        messageCollector);
            }
        }
    }

    private static class ResultTypeProvider implements SegmentableResultCursorUpdater.ResultTypeProvider {
        @Override
        public int[] getResultType(final ManagedObject treatmentMo) {
            // Every treatment maps to the single result type 20, whatever its values, given to the
            // updater as a one-element array.
            return new int[] { 20 };
        }
    }

}
