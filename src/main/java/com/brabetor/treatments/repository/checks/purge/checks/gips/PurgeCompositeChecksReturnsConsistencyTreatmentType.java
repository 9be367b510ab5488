/*
 * Defines a treatment type whose runs target one composite, one composite lot or one firm, each
 * time with a check type and a begin and end date. Field initializers build the type and its six
 * fields from one builder. The static block then registers a GIPS check functor, three signatures
 * and a firm-and-composite pre-processor factory. createTreatmentMo maps an entity type to the
 * matching signature id and link field, so the ids it sets must stay in step with the ones
 * registered here.
 */
package com.brabetor.treatments.repository.checks.purge.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.gips.GipsCheckTreatmentFunctor;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

@Processes
public class PurgeCompositeChecksReturnsConsistencyTreatmentType {

	/**
	 * All six fields register into this builder, so it must stay declared before INSTANCE and the
	 * fields.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeCompositeChecksReturnsConsistencyTreatmentType");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * The only field marked as not allowing null, declared as a soft link to the check data type;
	 * every signature registers it, and createTreatmentMo sets it on every branch.
	 */
	public static final LinkField CHECK_TYPE_ID = FieldFactory.init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false)
			.asSoftLink(TGipsCheckDataTypeType.INSTANCE);

	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

	public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The functor receives all three target link fields, the treatment definition and the
		// right needed to launch the purge.
		TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
				TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS, TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS));

		// Signature 405 targets a single composite.
		TreatmentsUtils.registerNewSignature(405, INSTANCE).registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
				.registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO).registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		// Signature 406 targets a composite lot, using the lot link field in place of the
		// composite one.
		TreatmentsUtils.registerNewSignature(406, INSTANCE).registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO)
				.registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO).registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		// Signature 407 targets a firm; its dates are the same fields the other two signatures
		// use.
		TreatmentsUtils.registerNewSignature(407, INSTANCE).registerParam(CHECK_TYPE_ID, TreatmentParameterInstances.CHECK_TYPE_MO).registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Receives the three link fields and the composite signature id 405; it is registered
		// last, so all fields already exist.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
				new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 405, false));
	}

	/**
	 * Factory method to create this treatment instance for a given composite, composite lot or firm
	 * 
	 */
	public static ManagedObject createTreatmentMo(Integer entityId, Integer entityTypeId, int checkTypeId, Date beginDate, Date endDate) {
		// 60: composite, 73: composite lot, 58: firm entity types
		if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
			// Argument order here is id first, then type, the reverse of the portfolio treatment's
			// factory. For example, entityId 5 with TEntityTypeType.COMPOSITE gives signature 405,
			// COMPOSITE_ID 5 and the given check type.
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 405).set(CHECK_TYPE_ID, checkTypeId)
					.set(COMPOSITE_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
			// The composite-group entity type maps to the lot signature 406 and the
			// COMPOSITE_LOT_ID field.
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 406).set(CHECK_TYPE_ID, checkTypeId)
					.set(COMPOSITE_LOT_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
			// A firm entity type maps to signature 407, with the id placed in FIRM_ID.
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 407).set(CHECK_TYPE_ID, checkTypeId).set(FIRM_ID, entityId)
					.set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else {
			// Any other entity type is rejected, and the message names its object type.
			throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
					+ " in createTreatmentMo() method.");
		}
	}

}
