/*
 * Defines the checkDataBenchmarkValorizationTreatment type and registers it, at class load, as a
 * benchmark check in the DATA_AVAILABILITY phase. The registration covers its lot, benchmark and
 * date fields, a functor tied to the LAUNCH_BENCHMARK_CHECK right, category 3, a pre-processor
 * factory, and two signatures: 75 keyed by lot and 57 keyed by benchmark. createTreatmentMo fills
 * one of these two shapes. When the sequence runs, the nested factory inspects the lot field and
 * returns either AllBenchmarksPreProcessor or a BenchmarkLotPreProcessor configured with signature
 * 57.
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
public class CheckDataBenchmarkValorizationTreatmentType {
	/**
	 * Declared before everything else that uses it, since static fields and the static block
	 * initialise top to bottom.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("checkDataBenchmarkValorizationTreatment");
	/**
	 * INSTANCE is fetched from the builder before the fields exist; the fields still attach
	 * through the same builder.
	 */
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField BENCHMARK_LOT_ID = FieldFactory.init(builder, "benchmarkLotId", "BENCHMARK_LOT_ID").asLink(BenchmarkLotType.INSTANCE);
	public static final LinkField BENCHMARK_ID =FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	static {
		// The static block runs once, after every field above is assigned, so none of the values
		// handed to the registry are null. The functor is given both link fields together with the
		// launch right and the treatment definition.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(BENCHMARK_ID,
				BENCHMARK_LOT_ID, TechUnitRightType.LAUNCH_BENCHMARK_CHECK, TreatmentDefinitionInstances.MO_CHECK_BENCH_VALO));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_BENCH_VALO,
				3);
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new CheckDataBenchmarkValorizationPreProcessorFactory());
		// Signature 75 pairs the lot with the date range; createTreatmentLotMo must write this
		// same id.
		TreatmentsUtils.registerNewSignature(75, INSTANCE).registerParam(BENCHMARK_LOT_ID, TreatmentParameterInstances.BMK_LOT_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		// Signature 57 pairs one benchmark with the date range; the id is shared by
		// createTreatmentMo and the lot pre-processor.
		TreatmentsUtils.registerNewSignature(57, INSTANCE).registerParam(BENCHMARK_ID, TreatmentParameterInstances.BMK_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerAsBenchmarkCheck(INSTANCE, CheckDataBenchmarkValorizationTreatmentType.class, ControlPhase.DATA_AVAILABILITY);
	}

	/**
	 * For example, entityId 7 with isLot false gives signature 57 and BENCHMARK_ID 7, while isLot
	 * true gives signature 75 and BENCHMARK_LOT_ID 7. The dates are copied as given.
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
	 * This private overload takes three parameters and is reached through the public four-argument
	 * method. It leaves BENCHMARK_LOT_ID untouched.
	 */
	private static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 57).set(BENCHMARK_ID, entityId).
				set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}

	private static ManagedObject createTreatmentLotMo(int entityId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 75).set(BENCHMARK_LOT_ID, entityId).
				set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}


	/**
	 * 
	 * Preprocesseur pour créer un MO_CONTROLE_COHENCE_DONNEES_US par Benchmark
	 * 
	 */
	private static class CheckDataBenchmarkValorizationPreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository taskFunctorsRepository,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector messageCollector) {
			// The value is boxed, so an absent lot shows up as null.
			Integer benchLotId = treatmentMo.get(BENCHMARK_LOT_ID);
			// Both null and -1 select the branch over all benchmarks. The null test runs first,
			// and the comparison uses equals on the boxed value rather than ==.
			if (benchLotId == null || Integer.valueOf(-1).equals(benchLotId)) {
				return new AllBenchmarksPreProcessor(BENCHMARK_ID, db);
			}
			else {
				// Supplying 57 makes the lot pre-processor use the per-benchmark signature, so it
				// must match the id registered above.
				return new BenchmarkLotPreProcessor(BENCHMARK_LOT_ID, BENCHMARK_ID, 57, servicesRepository, db);
			}
		}

	}

}
