/*
 * Defines a yield curve generation treatment for one curve type and a date range. The factory
 * writes the curve type link and both dates under signature 77, and the static block registers a
 * DefaultTreatmentFunctor keyed on CURVE_TYPE_ID with the yield curve launch right and generation
 * definition, then the signature's parameter mapping. No category or purge flag is registered for
 * this type.
 */
package com.brabetor.treatments.repository.yieldcurve;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CurveGenerationFromTypeTreatmentType {

	/**
	 * Has to be initialised before INSTANCE and the fields that read it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
			"curveGenerationFromTypeTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType(); 

	/**
	 * The curve type link that keys the functor and maps to the curve type parameter.
	 */
	public static final LinkField CURVE_TYPE_ID = FieldFactory.init(builder,
			"curveTypeId",
			"CURVE_TYPE_ID")
			.asLink(TYieldCurveTypeType.INSTANCE);

	/**
	 * BEGIN_DATE and END_DATE give the generation period passed to the date parameters.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder,
			"beginDate",
			"BEGIN_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder,
			"endDate",
			"END_DATE").asDate();

	/**
	 * A null curveTypeId or date is set as is; 77 must match the signature id in the static block.
	 */
	public static ManagedObject createTreatmentMo(Integer curveTypeId, Date beginDate,
			Date endDate) {
		return ManagedObjectBuilder
				.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(),
						77)
				.set(CURVE_TYPE_ID, curveTypeId).set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}

	static {
		{
			// define functor
			TreatmentsUtils.registerFunctor(INSTANCE,
					new DefaultTreatmentFunctor(CURVE_TYPE_ID,
							TechUnitRightType.LAUNCH_YIELD_CURVE,
							TreatmentDefinitionInstances.MO_YIELD_CURVE_GENERATION));

			// define signature
			TreatmentsUtils
					.registerNewSignature(
							77,
							INSTANCE)
					.registerParam(CURVE_TYPE_ID,
							TreatmentParameterInstances.CURVE_TYPE_MO)
					.registerParam(BEGIN_DATE,
							TreatmentParameterInstances.BEGIN_DATE_MO)
					.registerParam(END_DATE,
							TreatmentParameterInstances.END_DATE_MO);
		}
	}
}
