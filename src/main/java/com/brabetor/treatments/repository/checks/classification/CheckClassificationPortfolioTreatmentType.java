/*
 * Declares the checkClassificationPortfolioTreatment treatment type, which runs a classification
 * check either on one portfolio or on a portfolio lot. The static block registers a functor over
 * both id fields and a sequence pre-processor factory. It also registers a category, signature 4
 * (keyed on PORTFOLIO_ID) and signature 61 (keyed on PORTFOLIO_LOT_ID), the data-consistency
 * classification-check entry, and a translation for CONFIGURATION_IDS. The createTreatmentMo
 * overloads pick the signature from isLot. They set the chosen id, null the other one, and store
 * the configuration ids as a translated string. At run time the nested factory looks only at
 * PORTFOLIO_LOT_ID to decide between expanding a lot and running on all non-aggregated portfolios.
 */
package com.brabetor.treatments.repository.checks.classification;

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
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.ConfigurationsParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CheckClassificationPortfolioTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("checkClassificationPortfolioTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Each builder sets exactly one of PORTFOLIO_ID and PORTFOLIO_LOT_ID and explicitly nulls the
     * other.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final BooleanField INCLUDE_BENCHMARK = FieldFactory.init(builder, "IncludeBenchmark", "INCLUDE_BENCHMARK").asBoolean();
    public static final BooleanField ONLY_ERROR = FieldFactory.init(builder, "onlyError", "ONLY_ERROR").asBoolean();
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * Configuration ids, stored as a string and translated through {@link ConfigurationsParamTranslation}.
     */
    public static final StringField CONFIGURATION_IDS = FieldFactory.init(builder, "configurationIds", "CONFIGURATION_IDS").setNullAllowed(true).asString();

    static {

        // The functor receives both id fields, because a treatment MO may carry either one.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK, TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION));

        // The factory is consulted when the sequence is prepared, so the target portfolios are
        // chosen per treatment MO rather than here.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new CheckClassificationPortfolioPreProcessorFactory());

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION, 3);

        // Signature 4 must match the value createTreatmentPtf writes. It differs from signature 61
        // only in its first parameter.
        TreatmentsUtils.registerNewSignature(4, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(INCLUDE_BENCHMARK, TreatmentParameterInstances.INCLUDE_BENCHMARKS_MO)
                .registerParam(ONLY_ERROR, TreatmentParameterInstances.ONLY_ERROR_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(CONFIGURATION_IDS, TreatmentParameterInstances.CONFIGURATIONS_MO);

        // Signature 61 must match the value createTreatmentPtfLot writes.
        TreatmentsUtils.registerNewSignature(61, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(INCLUDE_BENCHMARK, TreatmentParameterInstances.INCLUDE_BENCHMARKS_MO)
                .registerParam(ONLY_ERROR, TreatmentParameterInstances.ONLY_ERROR_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(CONFIGURATION_IDS, TreatmentParameterInstances.CONFIGURATIONS_MO);

        TreatmentsUtils.registerAsClassificationCheck(INSTANCE, CheckClassificationPortfolioTreatmentType.class, ControlPhase.DATA_CONSISTENCY);

        // The translation registered here reads the string that
        // ConfigurationsParamTranslation.writeConfigurationIds produces in the builders below.
        TreatmentsUtils.registerParamTranslation(CONFIGURATION_IDS, new ConfigurationsParamTranslation());
    }

    /**
     * Creates the treatment on a portfolio lot when {@code isLot} is set, otherwise on a single portfolio.
     */
    public static ManagedObject createTreatmentMo(int entityId, boolean includeBenchMark, boolean onlyError, Date startDate, Date endDate, boolean isLot, int[] configurationIds) {
        // For example, isLot true with entityId 12 builds a signature-61 MO with PORTFOLIO_LOT_ID
        // 12 and PORTFOLIO_ID null.
        if (isLot) {
            return createTreatmentPtfLot(entityId, includeBenchMark, onlyError, startDate, endDate, configurationIds);
        } else {
            return createTreatmentPtf(entityId, includeBenchMark, onlyError, startDate, endDate, configurationIds);
        }
    }

    /**
     * This convenience overload disables benchmarks and the error-only filter, and passes an empty
     * configuration id array.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date startDate, Date endDate, boolean isLot) {
        return createTreatmentMo(entityId, false, false, startDate, endDate, isLot, new int[0]);
    }

    /**
     * Builds the signature-4 form. The (Integer) cast on null gives it a static type, so the
     * compiler can choose a set overload.
     */
    private static ManagedObject createTreatmentPtf(int ptfId, boolean includeBenchMark, boolean onlyError, Date startDate, Date endDate, int[] configurationIds) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 4)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(INCLUDE_BENCHMARK, includeBenchMark)
                .set(ONLY_ERROR, onlyError)
                .set(START_DATE, startDate)
                .set(END_DATE, endDate)
                .set(CONFIGURATION_IDS, ConfigurationsParamTranslation.initialise().writeConfigurationIds(configurationIds))
                .getMo();
    }

    /**
     * Builds the signature-61 form. It sets the same fields as createTreatmentPtf, only in a
     * different order with different values.
     */
    private static ManagedObject createTreatmentPtfLot(int ptfLotId, boolean includeBenchMark, boolean onlyError, Date startDate, Date endDate, int[] configurationIds) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(INSTANCE.getSignatureIdField(), 61)
                .set(INCLUDE_BENCHMARK, includeBenchMark)
                .set(ONLY_ERROR, onlyError)
                .set(START_DATE, startDate)
                .set(END_DATE, endDate)
                .set(CONFIGURATION_IDS, ConfigurationsParamTranslation.initialise().writeConfigurationIds(configurationIds))
                .getMo();
    }

    /**
     * Expands a specific portfolio lot over the treatment period, otherwise runs on all non-aggregated portfolios.
     */
    private static class CheckClassificationPortfolioPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(final ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, final TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // The lot id is read from the MO rather than from the signature. A null value here
            // comes from every MO built by createTreatmentPtf.
            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            // A null lot id or PortfolioLotType.DEFAULT_ID falls through to the all-portfolios
            // branch. Any other lot id is expanded.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {

                // The lambda captures the lot id and the MO, and it reads START_DATE and END_DATE
                // only when it is invoked. The lot is then resolved over that period for the given
                // user.
                PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);

                // Passes the lot and portfolio fields together with 4, the number of the signature
                // registered above with PORTFOLIO_ID as its first parameter.
                return PortfolioLotPreProcessor.create(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 4, resolverStrategy, servicesRepository, db);

            } else {
                // Only PORTFOLIO_ID and db are passed here, so the lot, dates and other parameters
                // play no part in choosing the portfolios in this branch.
                return AllPortfolioPreProcessor.createWithoutAggregated(PORTFOLIO_ID, db);
            }
        }
    }

}
