/*
 * Defines the purge treatment for volatility durations, parameterised by an instrument, a data
 * provider and a date range. createTreatmentMo fills these four values under signature 378, and
 * the static block registers a DefaultTreatmentFunctor built on INSTRUMENT_ID, a category, the
 * purge flag and the signature's parameter mapping. Fields are created from the shared builder in
 * declaration order, which is why the static block sits after all of them.
 */
package com.brabetor.treatments.repository.volatilityeffect;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeVolatilityDurationTreatmentType {
	
	/**
	 * Must be initialised before INSTANCE and the four fields, which all read it during class
	 * loading.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
			"PurgeVolatilityDurationTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType(); 

	/**
	 * Also passed as the first argument of the functor in the static block, alongside the purge
	 * right and treatment definition.
	 */
	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder,
			"instrumentId", "INSTRUMENT_ID").asLink(InstrumentType.INSTANCE);

	/**
	 * Registered against the data provider parameter; the value is a link to a data provider type
	 * object.
	 */
	public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder,
			"dataProviderId", "DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
	/**
	 * BEGIN_DATE and END_DATE bound the purged period and map to the same date parameters the
	 * other treatments use.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate",
			"BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate",
			"END_DATE").asDate();

	/**
	 * Any argument may be null, since every value goes straight into the builder with no checks
	 * here; 378 must equal the id registered below.
	 */
	public static ManagedObject createTreatmentMo(Integer instrumentId,
			Integer dataProviderId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(),
						378)
				.set(INSTRUMENT_ID, instrumentId)
				.set(DATA_PROVIDER_ID, dataProviderId).set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
	
	static {
		{
			// define functor
			TreatmentsUtils.registerFunctor(INSTANCE,
					new DefaultTreatmentFunctor(INSTRUMENT_ID,
							TechUnitRightType.PURGE_VOLATILITY_DURATION,
							TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_DURATION));

			// Category 1 matches the value used for the other volatility treatments in this
			// package.
			TreatmentsUtils.registerCategory(
					TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_DURATION, 1);
			
			// Marks only this type as a purge; the instrument volatility effect type makes no such
			// call.
			TreatmentsUtils.registerAsPurge(INSTANCE);

			// define signature
			TreatmentsUtils
					.registerNewSignature(
							378, INSTANCE)
					.registerParam(INSTRUMENT_ID, TreatmentParameterInstances.INSTRUMENT_MO)
					.registerParam(DATA_PROVIDER_ID, TreatmentParameterInstances.DATA_PROVIDER_MO)
					.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
					.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		}
	}
}
