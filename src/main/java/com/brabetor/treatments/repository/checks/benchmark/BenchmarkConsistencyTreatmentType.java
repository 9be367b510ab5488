/*
 * Declares the BenchmarkConsistency treatment type and wires it into the treatment registry once,
 * when the class loads. It registers four fields, a DefaultTreatmentFunctor bound to a launch
 * right and a treatment definition, category 3, a pre-processor factory, two parameter signatures
 * and a benchmark check in the DATA_CONSISTENCY phase. Callers build a treatment object through
 * createTreatmentMo, which stamps signature 284 with a lot id or signature 283 with a single
 * benchmark id, plus the date range. At run time the nested factory reads the lot field and
 * chooses AllBenchmarksPreProcessor or BenchmarkLotPreProcessor.
 */
package com.brabetor.treatments.repository.checks.benchmark;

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
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.AllBenchmarksPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.benchmark.BenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class BenchmarkConsistencyTreatmentType {
	/**
	 * The builder must come first, because static initializers run in textual order and every
	 * field below registers itself through it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("BenchmarkConsistency");
	/**
	 * INSTANCE is taken from the builder before the fields are declared; the fields are still
	 * attached to the same treatment type through the builder.
	 */
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField BENCHMARK_LOT_ID = FieldFactory.init(builder, "benchmarkLotId", "BENCHMARK_LOT_ID").asLink(BenchmarkLotType.INSTANCE);
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	static {
		// The static block runs after all static fields above are set, so INSTANCE and the four
		// fields are non-null here. The functor receives both the benchmark link and the lot link.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(BENCHMARK_ID, 
				BENCHMARK_LOT_ID, TechUnitRightType.LAUNCH_BENCHMARK_CONSISTENCY_CHECK, TreatmentDefinitionInstances.MO_CHECK_BENCH_CONSISTENCY));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_BENCH_CONSISTENCY, 3);
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new BenchmarkConsistencyPreProcessorFactory());
		// Signature 284 carries a lot plus dates; its id must match the one createTreatmentLotMo
		// writes.
		TreatmentsUtils.registerNewSignature(284, INSTANCE).registerParam(BENCHMARK_LOT_ID, TreatmentParameterInstances.BMK_LOT_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		// Signature 283 carries a single benchmark plus dates; the same id is written by
		// createTreatmentMo and passed to BenchmarkLotPreProcessor.
		TreatmentsUtils.registerNewSignature(283, INSTANCE).registerParam(BENCHMARK_ID, TreatmentParameterInstances.BMK_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerAsBenchmarkCheck(INSTANCE, BenchmarkConsistencyTreatmentType.class, ControlPhase.DATA_CONSISTENCY);
	}

	/**
	 * The flag selects the signature. For example, isLot true with entityId 12 gives signature 284
	 * with BENCHMARK_LOT_ID 12, while false gives signature 283 with BENCHMARK_ID 12.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
		if (isLot){
			return createTreatmentLotMo(entityId, beginDate, endDate);
		}
		else {
			return createTreatmentMo(entityId, beginDate, endDate);
		}
	}


	/**
	 * Only BENCHMARK_ID is set, so the lot field is left as the builder initialises it.
	 */
	private static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 283).set(BENCHMARK_ID, entityId).
				set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}

	private static ManagedObject createTreatmentLotMo(int entityId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 284).set(BENCHMARK_LOT_ID, entityId).
				set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}

	/**
	 * 
	 * Préprocesseur pour construire un MO_CONTROLE_COHERENCE_BENCH  pour chaque Benchmark d'un lot de Benchmark
	 */
	private static class BenchmarkConsistencyPreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository taskFunctorsRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			// The lot id is read as an Integer, so it can be null.
			Integer benchLotId = treatmentMo.get(BENCHMARK_LOT_ID);
			// A missing lot id and -1 lead to the same branch. Because the null test comes first
			// and equals compares by value, no unboxing of null can occur.
			if (benchLotId == null || Integer.valueOf(-1).equals(benchLotId)) {
				return new AllBenchmarksPreProcessor(BENCHMARK_ID, db);
			}
			else {
				// Passing 283 makes the lot pre-processor use the single-benchmark signature
				// registered above.
				return new BenchmarkLotPreProcessor(BENCHMARK_LOT_ID, BENCHMARK_ID, 283, servicesRepository, db);
			}
		}

	}
}
