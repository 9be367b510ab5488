/*
 * Defines the "missingFxRates" treatment type and the managed objects that launch it, for either
 * one currency or a currency lot. Java runs the static field initializers top to bottom before the
 * static block, so every field exists when the block registers them. The block registers the
 * functor, category, two parameter signatures, a sequence pre-processor, the currency-check role,
 * an extra check parameter and a parameter translation. The two createTreatmentMo overloads build
 * a treatment object with signature 116 for a single currency or 117 for a lot. The pre-processor
 * factory reacts only to objects whose lot id is set.
 */
package com.brabetor.treatments.repository.checks.currency;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.CurrencyLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.CurrenciesParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class MissingCurrencyFxRatesTreatmentType {
	/**
	 * Each field below is created through FieldFactory.init on this same builder, so INSTANCE and
	 * the fields all describe one treatment type.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("missingFxRates");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
			.asLink(TCurrencyType.INSTANCE);
	public static final LinkField CURRENCY_LOT_ID = FieldFactory.init(builder, "currencyLotId", "CURRENCY_LOT_ID")
			.asLink(CurrencyLotType.INSTANCE);
	public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID")
			.asLink(CalendarType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The functor is given both the single-currency field and the lot field, plus the right
		// and the treatment definition used for this check.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(CURRENCY_ID, CURRENCY_LOT_ID,
				TechUnitRightType.LAUNCH_CURRENCY_CHECK, TreatmentDefinitionInstances.MO_CHECK_CURRENCY_MISSING_FX_RATES));

		// Same category value, 3, that AnalyticsCheckTreatmentType registers for its own
		// definition.
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_CURRENCY_MISSING_FX_RATES, 3);

		// Signature 117 takes a currency lot but no currency id; it is the signature
		// createCurrencyLotTreatmentMo stamps on lot objects.
		TreatmentsUtils.registerNewSignature(117, INSTANCE).registerParam(CURRENCY_LOT_ID,
				TreatmentParameterInstances.CURRENCY_LOT_MO).registerParam(CALENDAR_ID,
				TreatmentParameterInstances.CALENDAR_MO).registerParam(START_DATE,
				TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE,
				TreatmentParameterInstances.END_DATE_MO);

		// Signature 116 mirrors 117 with CURRENCY_ID in place of CURRENCY_LOT_ID; calendar and
		// both dates are shared by the two signatures.
		TreatmentsUtils.registerNewSignature(116, INSTANCE).registerParam(CURRENCY_ID,
				TreatmentParameterInstances.CURRENCY_MO).registerParam(CALENDAR_ID,
				TreatmentParameterInstances.CALENDAR_MO).registerParam(START_DATE,
				TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE,
				TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new CurrencySequencePreProcessorFactory());

		TreatmentsUtils.registerAsCurrencyCheck(INSTANCE, MissingCurrencyFxRatesTreatmentType.class,
				ControlPhase.DATA_AVAILABILITY);

		// Only CALENDAR_ID is registered as an extra check parameter; the dates are not.
		TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, CALENDAR_ID);

		TreatmentsUtils.registerParamTranslation(CURRENCY_ID, new CurrenciesParamTranslation());
	}

	/**
	 * Passes calendarId 0. For example, createTreatmentMo(5, start, end, true) yields a
	 * signature-117 object with CURRENCY_LOT_ID 5 and CALENDAR_ID 0.
	 */
	public static ManagedObject createTreatmentMo(final int entityId, final Date startDate, final Date endDate,
			final boolean isLot) {
		return createTreatmentMo(entityId, 0, startDate, endDate, isLot);
	}
	
	public static ManagedObject createTreatmentMo(final int entityId, final int calendarId, final Date startDate,
			final Date endDate, final boolean isLot) {
		// isLot alone decides whether entityId is read as a lot id or a currency id; no lookup
		// checks which one it really is.
		if (isLot) {
			return createCurrencyLotTreatmentMo(entityId, calendarId, startDate, endDate);
		} else {
			return createCurrencyTreatmentMo(entityId, calendarId, startDate, endDate);
		}
	}

	private static ManagedObject createCurrencyTreatmentMo(final int currencyId, final int calendarId,
			final Date startDate, final Date endDate) {
		// CURRENCY_LOT_ID is set to null explicitly so the pre-processor factory sees no lot and
		// returns null; the Integer cast picks the object overload of set.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 116).set(CURRENCY_ID, currencyId)
				.set(CURRENCY_LOT_ID, (Integer) null).set(CALENDAR_ID, calendarId).set(START_DATE, startDate)
				.set(END_DATE, endDate).getMo();
	}

	private static ManagedObject createCurrencyLotTreatmentMo(final int currencyLotId, final int calendarId,
			final Date startDate, final Date endDate) {
		// CURRENCY_ID is nulled and CURRENCY_LOT_ID filled, so this object takes the lot branch in
		// the pre-processor factory.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 117)
				.set(CURRENCY_ID, (Integer) null).set(CURRENCY_LOT_ID, currencyLotId).set(CALENDAR_ID, calendarId)
				.set(START_DATE, startDate).set(END_DATE, endDate).getMo();
	}

	private static class CurrencySequencePreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(final ManagedObject treatmentMo,
				final ServicesRepository servicesRepository, final Db db, final TaskFunctorRepository provider,
				final TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				final MessageCollector messageCollector) {
			// The lot field alone selects the branch; the signature id stored on the object is not
			// read here.
			final Integer currencyLotId = treatmentMo.get(CURRENCY_LOT_ID);
			if (currencyLotId != null) {
				// Hands over the lot field, the currency field and 116, the signature that
				// createCurrencyTreatmentMo builds, together with the services and database.
				return new CurrencyLotPreProcessor(CURRENCY_LOT_ID, CURRENCY_ID, 116, servicesRepository, db);
			}
			// Single-currency objects get no pre-processor from this factory.
			return null;
		}
	}
}
