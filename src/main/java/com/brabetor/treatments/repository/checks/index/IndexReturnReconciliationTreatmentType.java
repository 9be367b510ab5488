/*
 * Defines the index return reconciliation treatment type and registers it for launching. The
 * static fields create the type and its four fields through one shared builder. The static block
 * then attaches a functor, a category, two parameter signatures, a sequence pre-processor and a
 * control phase to that type. createTreatmentMo returns a ManagedObject aimed at either one index
 * or one index lot, never both. Its hard-coded signature numbers must match the ones registered in
 * the static block.
 */
package com.brabetor.treatments.repository.checks.index;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Controls on index levels and returns.
 */
@Processes
public class IndexReturnReconciliationTreatmentType {
	/**
	 * Declared first because every field below is created through this builder. Static
	 * initializers run in textual order, so moving it lower would leave builder null when they
	 * run.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("indexReturnReconciliationTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * INDEX_ID and INDEX_LOT_ID are alternatives: each MO built here fills one and sets the other
	 * to null.
	 */
	public static final LinkField INDEX_ID 		= FieldFactory.init(builder, "indexId", "INDEX_ID")		.asLink		(CompositeIndexType.INSTANCE);
	public static final LinkField INDEX_LOT_ID 	= FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink	(IndexLotType.INSTANCE);
	public static final DateField START_DATE 	= FieldFactory.init(builder, "startDate", "START_DATE")	.asDate();
	public static final DateField END_DATE 		= FieldFactory.init(builder, "endDate", "END_DATE")		.asDate();

	/**
	 * isLot decides how entityId is read: as a lot id when true, otherwise as an index id. For
	 * example, (42, d1, d2, true) yields signature 113 with INDEX_LOT_ID 42 and INDEX_ID null. The
	 * dates are passed through unchecked.
	 */
	public static ManagedObject createTreatmentMo(int entityId, final Date beginDate, final Date endDate, boolean isLot) {
		if (isLot) {
			return createIndexLotTreatmentMo(entityId, beginDate, endDate);
		}
		return createIndexTreatmentMo(entityId, beginDate, endDate);
	}

	private static ManagedObject createIndexTreatmentMo(int indexId, Date beginDate, Date endDate) {
		// Casting null to Integer fixes which set overload receives it. The value 112 must stay
		// equal to the signature registered with INDEX_ID below.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 112)
				.set(INDEX_ID       , indexId)
				.set(INDEX_LOT_ID   , (Integer) null)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();
	}

	private static ManagedObject createIndexLotTreatmentMo(int indexLotId, Date beginDate, Date endDate) {
		// The value 113 must match the lot signature registered with INDEX_LOT_ID below.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 113)
				.set(INDEX_ID       , (Integer) null)
				.set(INDEX_LOT_ID   , indexLotId)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();
	}

	static {
		// This block runs only after all static fields above are set, because it follows them
		// textually. The functor receives both link fields and requires the LAUNCH_INDEX_CHECK
		// right.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
				INDEX_ID,
				INDEX_LOT_ID,
				TechUnitRightType.LAUNCH_INDEX_CHECK,
				TreatmentDefinitionInstances.MO_CHECK_INDEX_RETURN_RECONCILIATION));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_INDEX_RETURN_RECONCILIATION, 3);
		// signature 112: single index, signature 113: index lot
		TreatmentsUtils.registerNewSignature(112, INSTANCE)
				.registerParam(INDEX_ID         , TreatmentParameterInstances.INDEX_MO)
				.registerParam(START_DATE       , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE         , TreatmentParameterInstances.END_DATE_MO);
		// This signature declares INDEX_LOT_ID where the other declares INDEX_ID. The two date
		// parameters are shared by both signatures.
		TreatmentsUtils.registerNewSignature(113, INSTANCE)
				.registerParam(INDEX_LOT_ID     , TreatmentParameterInstances.INDEX_LOT_MO)
				.registerParam(START_DATE       , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE         , TreatmentParameterInstances.END_DATE_MO);
		// The pre-processor receives both link fields and 112, the single-index signature, not
		// 113.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IndexPreProcessorFactory(INDEX_ID, INDEX_LOT_ID, 112));
		TreatmentsUtils.registerAsIndexCheck(INSTANCE, IndexReturnReconciliationTreatmentType.class, ControlPhase.DATA_CONSISTENCY);
	}

}
