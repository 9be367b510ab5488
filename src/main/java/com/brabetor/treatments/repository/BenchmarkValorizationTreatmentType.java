/*
 * Declares the benchmark valorization treatment type and registers its functor, its exclusion
 * policy, category 1, a pre-processor factory and BenchmarkValorizationCursorUpdater. It has two
 * signatures: 74 takes a benchmark lot and 52 takes a single benchmark, and both take a begin and
 * end date. The public createTreatmentMo picks between the two private builders, which fill in the
 * lot id or the benchmark id. At sequence preparation, the factory expands the work either over
 * all benchmarks or over one lot's benchmarks, depending on the stored lot id.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.AllBenchmarksPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.benchmark.BenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class BenchmarkValorizationTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("benchmarkValorizationTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Only one of BENCHMARK_LOT_ID and BENCHMARK_ID is filled in by the builders here: signature
     * 74 sets the lot and signature 52 sets the benchmark.
     */
    public static final LinkField BENCHMARK_LOT_ID = FieldFactory.init(builder, "benchmarkLotId", "BENCHMARK_LOT_ID").asLink(BenchmarkLotType.INSTANCE);
    public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor is given both id fields, so it works with either signature.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(BENCHMARK_ID, BENCHMARK_LOT_ID, TechUnitRightType.LAUNCH_BENCHMARK_VALO, TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION) {
            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                // This override ignores its arguments and returns the optimized
                // per-treatment-and-entity policy for every benchmark valorization treatment.
                return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
            }
        });
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION, 1);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new BenchmarkValorizationPreProcessorFactory());
        // The cursor updater reads BENCHMARK_ID from the treatment object.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new BenchmarkValorizationCursorUpdater());

        // Signature 74 maps the lot form. createTreatmentLotMo writes the same 74.
        TreatmentsUtils.registerNewSignature(74, INSTANCE)
                .registerParam(BENCHMARK_LOT_ID, TreatmentParameterInstances.BMK_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 52 maps the single-benchmark form. createTreatmentMo, BenchmarkLotPreProcessor
        // below and BenchmarkValorizationFromPtfTreatmentType all pass 52, so all of them must
        // change together.
        TreatmentsUtils.registerNewSignature(52, INSTANCE)
                .registerParam(BENCHMARK_ID, TreatmentParameterInstances.BMK_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /**
     * With isLot true, entityId is stored as a lot id under signature 74. Otherwise it is stored
     * as a benchmark id under signature 52.
     */
    public static ManagedObject createTreatmentMo(int entityId,
                                                  Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createTreatmentLotMo(entityId,beginDate,endDate);
        } else {
            return createTreatmentMo(entityId,beginDate,endDate);
        }
    }

    private static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 52)
                .set(BENCHMARK_ID, entityId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
    private static ManagedObject createTreatmentLotMo(int entityId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 74)
                .set(BENCHMARK_LOT_ID, entityId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    private static class BenchmarkValorizationPreProcessorFactory implements SequencePreProcessorFactory {
        /**
         * A lot id of -1 is handled the same way as having no lot at all.
         */
        private static final Integer DEFAULT_BMK_LOT_ID = -1;

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            Integer benchLotId = treatmentMo.get(BENCHMARK_LOT_ID);
            // A signature-52 object built here has no lot id, so it takes this branch. Lot id -1
            // does as well. Both get an AllBenchmarksPreProcessor working on BENCHMARK_ID.
            if (benchLotId == null || DEFAULT_BMK_LOT_ID.equals(benchLotId)) {
                return new AllBenchmarksPreProcessor(BENCHMARK_ID, db);
            } else {
                // Any other lot id, for example 5, is expanded by BenchmarkLotPreProcessor, which
                // fills BENCHMARK_ID under signature 52.
                return new BenchmarkLotPreProcessor(BENCHMARK_LOT_ID, BENCHMARK_ID,
                        52, servicesRepository, db);
            }
        }
    }
}
