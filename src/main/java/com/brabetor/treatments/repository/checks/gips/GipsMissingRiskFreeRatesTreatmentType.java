/*
 * Defines the GIPS check for missing risk-free rates as a treatment type. The static fields
 * declare its currency link, firm link and date range on a single builder. The static block then
 * registers the functor, category, two signatures, the GIPS composite-check role and a sequence
 * pre-processor. createTreatmentMo turns an entity type and id into a treatment object on the
 * matching signature. The static block reads the fields declared above it, which Java has already
 * set because static initializers run in textual order, so any new field must be declared before
 * the block.
 */
package com.brabetor.treatments.repository.checks.gips;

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
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmRiskFreeRateCurrencyPreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Rapport des taux sans risque manquants pour la conformité GIPS
 * 
 */
@Processes
@SuppressWarnings("deprecation")
public class GipsMissingRiskFreeRatesTreatmentType {

	/**
	 * Every field factory below is given this builder, so all fields attach to the one treatment
	 * type that INSTANCE exposes.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsMissingRiskFreeRates");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The launch is gated by the GIPS check right; the functor is keyed on CURRENCY_ID and
		// passes null where other checks pass a second link field.
		TreatmentsUtils.registerFunctor(INSTANCE,
				new DefaultTreatmentFunctor(CURRENCY_ID, null, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_MISSING_RISK_FREE_RATES, true));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MISSING_RISK_FREE_RATES, 3);

		// Signature 423 binds only the firm and the period, while 4230 binds the same parameters
		// plus the currency.
		TreatmentsUtils.registerNewSignature(423, INSTANCE).registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerNewSignature(4230, INSTANCE).registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO).registerParam(CURRENCY_ID, TreatmentParameterInstances.CURRENCY_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsMissingRiskFreeRatesTreatmentType.class, ControlPhase.GIPS_CHECK);
		// 58: firm entity type
		TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58);
		// The factory receives both link fields, both dates and signature 4230, which is the only
		// signature here that carries firm and currency together.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmRiskFreeRateCurrencyPreProcessorFactory(FIRM_ID, CURRENCY_ID, 4230, START_DATE, END_DATE));
	}

	/**
	 * Example: a FIRM type with id 12 gives signature 423, FIRM_ID 12 and the dates as passed. A
	 * CURRENCY type gives 4230 with CURRENCY_ID set and FIRM_ID left unset. Any other type throws
	 * InvalidCodeException naming the object type.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		// firm entity type
		if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 423).set(FIRM_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		}
		// currency entity type
		if (IntegerUtils.equals(TEntityTypeType.CURRENCY, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 4230).set(CURRENCY_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		}
		throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
	}

}
