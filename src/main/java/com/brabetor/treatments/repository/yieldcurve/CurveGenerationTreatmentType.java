/*
 * Declares the curve generation treatment type, which runs either for one yield curve or for a
 * whole curve lot between a begin date and an end date. The four fields are created through the
 * shared builder. The static block then registers the treatment functor, a pre-processor factory,
 * two signatures (76 for a lot, 54 for a single curve) and a display stringifier for the curve
 * link. The two factory methods build treatment objects that match those signatures, and they
 * leave the unused link null.
 */
package com.brabetor.treatments.repository.yieldcurve;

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
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.CurveLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CurveGenerationTreatmentType
{
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("curveGenerationTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	// curve
	public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").asLink(YieldCurveType.INSTANCE);

	// curve lot
	public static final LinkField CURVE_LOT_ID = FieldFactory.init(builder, "curveLotId", "CURVE_LOT_ID").asLink(YieldCurveLotType.INSTANCE);

	// begin date
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

	// end date
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	/**
	 * Static initializers run in textual order, so every field above is already built when this
	 * block passes it to the registries.
	 */
	static
	{
		TreatmentsUtils.registerFunctor(
				INSTANCE,
				new DefaultTreatmentFunctor(
						CurveGenerationTreatmentType.CURVE_ID,
						CurveGenerationTreatmentType.CURVE_LOT_ID,
						TechUnitRightType.LAUNCH_YIELD_CURVE,
						TreatmentDefinitionInstances.MO_YIELD_CURVE_GENERATION));

		// The factory checks each treatment object for a lot, so only lot treatments get a
		// pre-processor.
		TreatmentsUtils.registerSequencePreProcessor(
				INSTANCE,
				new CurveGenerationPreProcessorFactory());

		// signature 76: generation for a curve lot
		TreatmentsUtils.registerNewSignature(76, INSTANCE)
				.registerParam(CURVE_LOT_ID, TreatmentParameterInstances.YIELD_CURVE_LOT_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// signature 54: generation for a single curve
		TreatmentsUtils.registerNewSignature(54, INSTANCE)
				.registerParam(CURVE_ID, TreatmentParameterInstances.YIELD_CURVE_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// This controls how the CURVE_ID value of a treatment object is rendered as text, in the
		// locale of the given set.
		FieldStringifiers.registerStringifier(CURVE_ID, new MoStringifier()
		{

			@Override
			public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet)
			{
				// A missing treatment object renders as an empty string rather than failing.
				if (treatmentMo == null)
				{
					return "";
				}

				// The ALL_CURVES_ID sentinel is not a real curve to link to, so the localized "all
				// curves" label is shown instead.
				if (YieldCurveType.ALL_CURVES_ID.equals(treatmentMo.get(CURVE_ID)))
				{
					return ModelStringifier.getAllCurvesName(moSet.getCurrentLocale());
				}

				// For any other id, the locale's YieldCurveType stringifier describes the curve
				// that CURVE_ID links to.
				MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());

				MoStringifier stringifier = descriptionHandler.getStringifier(YieldCurveType.INSTANCE);

				MoLinkStringifier moLinkStringifier = new MoLinkStringifier(CURVE_ID, stringifier);
				return moLinkStringifier.toString(treatmentMo, moSet);
			}

		});

	}

	private static class CurveGenerationPreProcessorFactory implements SequencePreProcessorFactory
	{
		@Override
		public SequencePreProcessor create(
				ManagedObject treatmentMo,
				ServicesRepository servicesRepository,
				Db db,
				TaskFunctorRepository taskFunctorRepository,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector messageCollector)
		{

			Integer curveLotId = treatmentMo.get(CURVE_LOT_ID);

			// Both null and -1 mean that no lot is set, so single-curve treatments get no
			// pre-processor.
			if (curveLotId == null || Integer.valueOf(-1).equals(curveLotId))
			{
				return null;
			}

			// Passes the single-curve signature 54 with both links and the database. For example,
			// a treatment from createTreatmentCurveLotMo(12, ...) reaches this line, while one
			// from createTreatmentCurveMo has a null lot and returns above.
			return new CurveLotPreProcessor(CURVE_LOT_ID, CURVE_ID, 54, db);

		}

	}

	/**
	 * Builds a signature-54 object; the explicit null lot makes the pre-processor factory return
	 * null.
	 */
	public static ManagedObject createTreatmentCurveMo(int curveId, Date beginDate, Date endDate)
	{
		return ManagedObjectBuilder.init(INSTANCE).set(
							INSTANCE.getSignatureIdField(),
							54)
					.set(CURVE_ID, curveId)
					.set(CURVE_LOT_ID, (Integer) null)
					.set(BEGIN_DATE, beginDate)
					.set(END_DATE, endDate)
					.getMo();
	}

	/**
	 * Builds a signature-76 object; CURVE_ID is null because the curves come from the lot.
	 */
	public static ManagedObject createTreatmentCurveLotMo(int curveLotId, Date beginDate, Date endDate)
	{
		return ManagedObjectBuilder.init(INSTANCE).set(
							INSTANCE.getSignatureIdField(),
							76)
					.set(CURVE_LOT_ID, curveLotId)
					.set(CURVE_ID, (Integer) null)
					.set(BEGIN_DATE, beginDate)
					.set(END_DATE, endDate)
					.getMo();
	}

}
