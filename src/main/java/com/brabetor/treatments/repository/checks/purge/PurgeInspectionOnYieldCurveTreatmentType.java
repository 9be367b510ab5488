/*
 * Declares the treatment type that purges inspection results on yield curves, signature 27, with
 * the same layout as the portfolio purge but linked to a yield curve. The static block registers a
 * DefaultTreatmentFunctor with the same launch right and treatment definition as the portfolio
 * purge, maps the four fields to treatment parameters, and installs a stringifier for
 * YIELD_CURVE_ID. That stringifier shows the all-curves id as a localised label and shows any
 * other id through the yield-curve stringifier for the current locale. createTreatmentMo builds
 * the matching managed object.
 */
package com.brabetor.treatments.repository.checks.purge;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TInspectionTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Defines the TreatmentType PurgeInspectionOnYieldCurveTreatmentType, signature ID : 27<br>
 * 
 */
@Processes
public class PurgeInspectionOnYieldCurveTreatmentType {

	/**
	 * Must come before the fields below, because static initialisers run in textual order and each
	 * field reads this builder.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeInspectionOnYieldCurveTreatment");

	/** The Constant INSTANCE. */
	public final static TreatmentType INSTANCE = builder.getTreatmentType();

	/** The Constant YIELD_CURVE_ID. */
	public final static LinkField YIELD_CURVE_ID = FieldFactory.init(builder, "yieldCurveId", "YIELD_CURVE_ID").asLink(YieldCurveType.INSTANCE);

	/** The Constant INSPECTION_TYPE_ID. */
	public final static LinkField INSPECTION_TYPE_ID = FieldFactory.init(builder, "inspectionTypeId", "INSPECTION_TYPE_ID").asLink(TInspectionTypeType.INSTANCE);

	/** The Constant START_DATE. */
	public final static DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

	/** The Constant END_DATE. */
	public final static DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// Here the yield-curve link field is the functor's entity field; the right and the
		// definition are shared with the portfolio purge.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(YIELD_CURVE_ID, TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS, TreatmentDefinitionInstances.MO_PURGE_INSPECTION_RESULTS));
		// 27 must match the signature id that createTreatmentMo writes.
		TreatmentsUtils.registerNewSignature(27, INSTANCE)
			.registerParam(YIELD_CURVE_ID, TreatmentParameterInstances.YIELD_CURVE_MO)
			.registerParam(INSPECTION_TYPE_ID, TreatmentParameterInstances.INSPECTION_TYPE_MO)
			.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
			.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Replaces the text rendering of the yield-curve parameter, so that the all-curves id gets
		// its own label instead of going through the link lookup.
		FieldStringifiers.registerStringifier(YIELD_CURVE_ID, new MoStringifier() {
			@Override
			public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet) {
				// A null treatment renders as an empty string instead of failing further down.
				if (treatmentMo == null) {
					return "";
				}

				// Kept as an Object so it can be compared with the all-curves constant through
				// equals; an unset value does not equal the constant and falls to the link branch.
				Object yieldCurveId = treatmentMo.get(YIELD_CURVE_ID);

				if (YieldCurveType.ALL_CURVES_ID.equals(yieldCurveId)) {
					// This label depends only on the locale of the set, not on any curve.
					return ModelStringifier.getAllCurvesName(moSet.getCurrentLocale());
				}
				else {
					// Looks up the yield-curve stringifier for the set's locale on every call,
					// then wraps it with the link field so the treatment is rendered through both.
					MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
					MoStringifier stringifier = descriptionHandler.getStringifier(YieldCurveType.INSTANCE);
					MoLinkStringifier moLinkStringifier = new MoLinkStringifier(YIELD_CURVE_ID, stringifier);
					return moLinkStringifier.toString(treatmentMo, moSet);
				}
			}
		});
	}

	/**
	 * For example, yieldCurveId 4, inspectionTypeId 2 and two dates give an object with signature
	 * 27 and those four values; the stringifier above renders the curve part.
	 */
	public static ManagedObject createTreatmentMo(int yieldCurveId, int inspectionTypeId, Date startDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 27)
				.set(YIELD_CURVE_ID, yieldCurveId)
				.set(INSPECTION_TYPE_ID, inspectionTypeId)
				.set(START_DATE, startDate)
				.set(END_DATE, endDate)
				.getMo();
	}
}
