/*
 * Defines the missing index levels treatment type and registers it for execution. The fields are
 * created via a shared builder that is declared before them. The static block registers a functor,
 * a category, two signatures, a sequence pre-processor and the data-availability control phase.
 * createTreatmentMo produces a ManagedObject targeting either an index or an index lot, with the
 * other link left null. The signature numbers it writes (88, 89) must equal those registered in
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
public class MissingIndexLevelsTreatmentType {
	/**
	 * Kept ahead of the fields because static initializers run top to bottom and each field needs
	 * this builder.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("missingIndexLevelsTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * Only one of INDEX_ID and INDEX_LOT_ID is filled in a given MO; the other is set to null.
	 */
	public static final LinkField INDEX_ID 		= FieldFactory.init(builder, "indexId", "INDEX_ID")		.asLink		(CompositeIndexType.INSTANCE);
	public static final LinkField INDEX_LOT_ID 	= FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink	(IndexLotType.INSTANCE);
	public static final DateField START_DATE 	= FieldFactory.init(builder, "startDate", "START_DATE")	.asDate();
	public static final DateField END_DATE 		= FieldFactory.init(builder, "endDate", "END_DATE")		.asDate();

	/**
	 * When isLot is true, entityId is stored as INDEX_LOT_ID with signature 89; otherwise it is
	 * stored as INDEX_ID with signature 88. For example, (5, d1, d2, true) gives INDEX_LOT_ID 5
	 * and INDEX_ID null. The dates are not validated.
	 */
	public static ManagedObject createTreatmentMo(int entityId, final Date beginDate, final Date endDate, boolean isLot) {
		if (isLot) {
			return createIndexLotTreatmentMo(entityId, beginDate, endDate);
		}
		return createIndexTreatmentMo(entityId, beginDate, endDate);
	}

	private static ManagedObject createIndexTreatmentMo(int indexId, Date beginDate, Date endDate) {
		// The cast on null picks the Integer set overload. Signature 88 must match the
		// registration that declares INDEX_ID.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 88)
				.set(INDEX_ID       , indexId)
				.set(INDEX_LOT_ID   , (Integer) null)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();


	}

	private static ManagedObject createIndexLotTreatmentMo(int indexLotId, Date beginDate, Date endDate) {
		// Signature 89 must match the registration that declares INDEX_LOT_ID.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 89)
				.set(INDEX_ID       , (Integer) null)
				.set(INDEX_LOT_ID   , indexLotId)
				.set(START_DATE     , beginDate)
				.set(END_DATE       , endDate)
				.getMo();
	}

	static {
		// This block runs after the static fields are initialized, so the links and INSTANCE
		// passed here already exist.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
				INDEX_ID,
				INDEX_LOT_ID,
				TechUnitRightType.LAUNCH_INDEX_CHECK,
				TreatmentDefinitionInstances.MO_CHECK_MISSING_INDEX_LEVEL));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MISSING_INDEX_LEVEL, 3);
		// signature 88: single index, signature 89: index lot
		TreatmentsUtils.registerNewSignature(88, INSTANCE)
				.registerParam(INDEX_ID         , TreatmentParameterInstances.INDEX_MO)
				.registerParam(START_DATE       , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE         , TreatmentParameterInstances.END_DATE_MO);
		// Same date parameters as signature 88, but it takes INDEX_LOT_ID instead of INDEX_ID.
		TreatmentsUtils.registerNewSignature(89, INSTANCE)
				.registerParam(INDEX_LOT_ID     , TreatmentParameterInstances.INDEX_LOT_MO)
				.registerParam(START_DATE       , TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE         , TreatmentParameterInstances.END_DATE_MO);
		// Both link fields and the single-index signature 88 are given to the pre-processor
		// factory.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IndexPreProcessorFactory(INDEX_ID, INDEX_LOT_ID, 88));
		// Unlike the other index checks shown, this one is registered under DATA_AVAILABILITY
		// rather than DATA_CONSISTENCY.
		TreatmentsUtils.registerAsIndexCheck(INSTANCE, MissingIndexLevelsTreatmentType.class, ControlPhase.DATA_AVAILABILITY);
	}

}
