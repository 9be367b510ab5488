/*
 * Defines the treatment that purges asset allocation results for a portfolio, a configuration and
 * a begin/end period under signature 148. Its static initializer registers a functor gated by the
 * purge right, a pre-processor factory, the signature and a portfolio cursor updater. The factory
 * methods build signature-148 objects from a portfolio id and a period, with or without an
 * explicit configuration.
 */
package com.brabetor.treatments.repository.assetallocation;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.reporting.AssetBreakdownPortfolioCursorUpdater;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

/**
 * @see com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances#MO_PURGE_ASSET_ALLOCATION
 */
@Processes
public class PurgeAssetAllocationTreatmentType {

    /**
     * Must precede INSTANCE and the fields, which are all created from it during static
     * initialization.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
            "purgeAssetAllocationTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);
    /**
     * Declared non-null with default -1. Only the three-argument createTreatmentMo sets it
     * explicitly.
     */
    public static final LinkField PORTF_CONFIG = FieldFactory.init(builder, "portfConfig",
            "PORTF_CONFIG").setDefaultValue(-1)
            .setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // Unlike the launch treatment, the functor receives only the portfolio field and overrides
        // none of its default behaviour.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
                PORTFOLIO_ID,
                TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT, TreatmentDefinitionInstances.MO_PURGE_ASSET_ALLOCATION));

        // Register on treatment type
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new AssetAllocationPreProcessorFactory());

        // signatures
        TreatmentsUtils.registerNewSignature(148, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO);

        // Register the cursor updater of the treatment type
        TreatmentsUtils.registerCursorUpdater(INSTANCE,
                new AssetBreakdownPortfolioCursorUpdater(PORTFOLIO_ID));
    }

    public static ManagedObject createTreatmentMo(final int entityId, final PeriodImpl period) {
        // Does not set PORTF_CONFIG, unlike the overload below, and accepts only a PeriodImpl.
        return createPortfolioTreatmentMoBuilder(entityId, period).getMo();
    }

    public static ManagedObject createTreatmentMo(
            final int entityId,
            final int configId,
            final Period period) {
        // Same object as the two-argument overload, plus an explicit configuration id; any Period
        // is accepted.
        return createPortfolioTreatmentMoBuilder(entityId, period).
                set(PORTF_CONFIG, configId).getMo();
    }

    private static ManagedObjectBuilder createPortfolioTreatmentMoBuilder(
            final int ptfID,
            final Period period) {
        // Shared base holding signature 148, the portfolio id and both period bounds. It returns
        // the builder so callers can add fields before getMo.
        return ManagedObjectBuilder.init(INSTANCE).
                set(INSTANCE.getSignatureIdField(), 148).
                set(PORTFOLIO_ID, ptfID).
                set(BEGIN_DATE, period.getBeginDate()).
                set(END_DATE, period.getEndDate());
    }

    /**
     * Private to this class and separate from the launch type's factory of the same name. It reads
     * none of the treatment's values and always builds
     * AllPortfolioPreProcessor.createWithoutAggregated on PORTFOLIO_ID.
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
            // here do not take into account the LOT
            return AllPortfolioPreProcessor.createWithoutAggregated(
                    PORTFOLIO_ID,
                    db
            );
        }


    }
}
