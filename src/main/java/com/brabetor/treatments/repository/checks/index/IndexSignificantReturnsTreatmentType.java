/*
 * Defines the index significant returns treatment type and registers it with the treatment
 * utilities. All four fields come from one builder, which must be initialized before them. A
 * static block then registers the functor, a category, one signature per target kind, a sequence
 * pre-processor and the data-consistency phase. createTreatmentMo builds a ManagedObject for a
 * single index or for an index lot. The signature ids it writes (108, 109) must match those
 * registered in the static block.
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
public class IndexSignificantReturnsTreatmentType {
	/**
	 * Must stay above the field declarations, since static initialization follows source order and
	 * each FieldFactory.init call reads it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("indexSignificantReturns");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * Exactly one of these two links is non-null in any MO this class creates.
	 */
	public static final LinkField INDEX_ID 		= FieldFactory.init(builder, "indexId", "INDEX_ID")		.asLink		(CompositeIndexType.INSTANCE);
	public static final LinkField INDEX_LOT_ID 	= FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink	(IndexLotType.INSTANCE);
	public static final DateField START_DATE 	= FieldFactory.init(builder, "startDate", "START_DATE")	.asDate();
	public static final DateField END_DATE 		= FieldFactory.init(builder, "endDate", "END_DATE")		.asDate();

	/**
	 * With isLot false, entityId becomes INDEX_ID under signature 108; with true, it becomes
	 * INDEX_LOT_ID under signature 109. For example, (7, d1, d2, false) gives INDEX_ID 7 and
	 * INDEX_LOT_ID null. Null or reversed dates are not checked here.
	 */
	public static ManagedObject createTreatmentMo(int entityId, final Date beginDate, final Date endDate, boolean isLot) {
		if (isLot) {
			return createIndexLotTreatmentMo(entityId, beginDate, endDate);
		}
		return createIndexTreatmentMo(entityId, beginDate, endDate);
	}

	private static ManagedObject createIndexTreatmentMo(final int indexId, final Date beginDate, Date endDate) {
		// The (Integer) cast makes the null select the Integer-typed set overload. 108 has to stay
		// in step with the matching registerNewSignature call.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 108)
				.set(INDEX_ID       , indexId)
				.set(INDEX_LOT_ID   , (Integer) null)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();
	}

	private static ManagedObject createIndexLotTreatmentMo(final int indexLotId, final Date beginDate, Date endDate) {
		// 109 has to stay in step with the lot signature that declares INDEX_LOT_ID.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 109)
				.set(INDEX_ID       , (Integer) null)
				.set(INDEX_LOT_ID   , indexLotId)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();
	}

	static {
		// This block executes after the static fields, so INSTANCE and the link fields are already
		// built when passed in.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
				INDEX_ID,
				INDEX_LOT_ID,
				TechUnitRightType.LAUNCH_INDEX_CHECK,
				TreatmentDefinitionInstances.MO_CHECK_INDEX_SIGNIFICANT_RETURNS));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_INDEX_SIGNIFICANT_RETURNS, 3);
		// signature 108: single index, signature 109: index lot
		TreatmentsUtils.registerNewSignature(108, INSTANCE)
				.registerParam(INDEX_ID          , TreatmentParameterInstances.INDEX_MO)
				.registerParam(START_DATE        , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE          , TreatmentParameterInstances.END_DATE_MO);
		// Differs from signature 108 only in declaring INDEX_LOT_ID instead of INDEX_ID; the begin
		// and end dates are common.
		TreatmentsUtils.registerNewSignature(109, INSTANCE)
				.registerParam(INDEX_LOT_ID      , TreatmentParameterInstances.INDEX_LOT_MO)
				.registerParam(START_DATE        , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE          , TreatmentParameterInstances.END_DATE_MO);
		// The pre-processor is handed the single-index signature 108 together with both link
		// fields.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IndexPreProcessorFactory(INDEX_ID, INDEX_LOT_ID, 108));
		TreatmentsUtils.registerAsIndexCheck(INSTANCE, IndexSignificantReturnsTreatmentType.class, ControlPhase.DATA_CONSISTENCY);
	}

}
