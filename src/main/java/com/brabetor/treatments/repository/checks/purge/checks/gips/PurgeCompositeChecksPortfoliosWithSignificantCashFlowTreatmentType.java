/*
 * Defines a treatment type with three scope links (composite, composite lot, firm) and a start and
 * end date, all attached to one builder. The static block registers one GIPS check functor that
 * sees all three scope fields. It then registers signatures 442, 443 and 444, each pairing a
 * single scope field with the two dates, and a pre-processor factory that reuses signature 442.
 * createTreatmentMo turns an entity type and id into a treatment object under the matching
 * signature.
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
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.gips.GipsCheckTreatmentFunctor;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

/**
 * Treatment type that purges checks for portfolios with significant cash flow, launched for a
 * composite (442), a composite lot (443) or a firm (444).
 */
@Processes
public class PurgeCompositeChecksPortfoliosWithSignificantCashFlowTreatmentType {

	/**
	 * Must stay declared before the other static fields, because their initializers and the static
	 * block pass this builder, and Java runs static initializers in textual order.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeChecksPortfoliosWithSignificantCashFlow");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	// link to GIPS_COMPOSITE
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

	// link to COMPOSITE_LOT
	public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID")
			.asLink(CompositeLotType.INSTANCE);

	// link to FIRM
	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

	/**
	 * The start and end dates are registered with the same begin and end parameters in every
	 * signature, so the date window is carried the same way whichever scope is launched.
	 */
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {

		// The functor receives all three scope fields so one instance serves every signature.
		TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
				TreatmentDefinitionInstances.MO_PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, TechUnitRightType.LAUNCH_GIPS_CHECK));

		// Composite scope: the only signature whose scope field is COMPOSITE_ID, and the id the
		// pre-processor factory below is built with.
		TreatmentsUtils.registerNewSignature(442, INSTANCE).registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Composite lot scope: same dates as 442, with COMPOSITE_LOT_ID as the only scope
		// parameter.
		TreatmentsUtils.registerNewSignature(443, INSTANCE).registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Firm scope: same dates as 442, with FIRM_ID as the only scope parameter.
		TreatmentsUtils.registerNewSignature(444, INSTANCE).registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// The pre-processor expands firm and lot launches into composite runs under signature 442,
		// which must stay the composite signature registered above.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
				new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 442, false));

	}

	/**
	 * Entity types 58, 73 and 60 map to signatures 444, 443 and 442; any other type throws
	 * InvalidCodeException.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		// 58: firm, 73: composite lot, 60: composite entity types
		if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
			// Example: createTreatmentMo(TEntityTypeType.FIRM, 12, d1, d2) gives signature 444
			// with FIRM_ID 12 and the two dates; neither COMPOSITE_ID nor COMPOSITE_LOT_ID is set.
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 444).set(FIRM_ID, entityId)
					.set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
			// The signature id set here must be 443, the one registered with COMPOSITE_LOT_ID, or
			// the object carries a field its signature does not declare.
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 443).set(COMPOSITE_LOT_ID, entityId)
					.set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 442).set(COMPOSITE_ID, entityId).set(START_DATE, beginDate)
					.set(END_DATE, endDate).getMo();
		} else {
			// entityTypeId is a primitive int here, so no null reaches this branch; only an
			// unmatched type code does, and no object is returned.
			throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
					+ " in createTreatmentMo() method.");
		}
	}

}
