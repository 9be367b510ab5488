/*
 * Defines the purge treatment for volatility surfaces, keyed by a currency, a data provider and a
 * date range. The factory writes these values under signature 379, while the static block
 * registers a DefaultTreatmentFunctor on CURRENCY_ID, a category, the purge flag and the mapping
 * of each field to its treatment parameter. It mirrors the duration purge, but uses a currency
 * link where that type uses an instrument link.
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
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeVolatilitySurfaceTreatmentType {
	
	/**
	 * Has to come first among the static fields, since INSTANCE and each field declaration read it
	 * while the class initialises.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
			"PurgeVolatilitySurfaceTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType(); 

	/**
	 * The field name is spelled "currencytId"; the column remains CURRENCY_ID and the link targets
	 * the currency type.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder,
			"currencytId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	/**
	 * Links to a data provider type object and maps to the data provider treatment parameter.
	 */
	public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder,
			"dataProviderId", "DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
	/**
	 * BEGIN_DATE and END_DATE carry the purged period into the date treatment parameters.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate",
			"BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate",
			"END_DATE").asDate();

	/**
	 * Copies all four arguments unchecked, so null values go into the builder unchanged; the 379
	 * here must match registerNewSignature below.
	 */
	public static ManagedObject createTreatmentMo(Integer currencyId,
			Integer dataProviderId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(),
						379)
				.set(CURRENCY_ID, currencyId)
				.set(DATA_PROVIDER_ID, dataProviderId).set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
	
	static {
		{
			// define functor
			TreatmentsUtils.registerFunctor(INSTANCE,
					new DefaultTreatmentFunctor(CURRENCY_ID,
							TechUnitRightType.PURGE_VOLATILITY_SURFACE,
							TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_SURFACE));

			// Uses category 1, the same value as the other volatility treatments here.
			TreatmentsUtils.registerCategory(
					TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_SURFACE, 1);
			
			// Flags this type as a purge, as the duration purge does.
			TreatmentsUtils.registerAsPurge(INSTANCE);

			// define signature
			TreatmentsUtils
					.registerNewSignature(
							379, INSTANCE)
					.registerParam(CURRENCY_ID, TreatmentParameterInstances.CURRENCY_MO)
					.registerParam(DATA_PROVIDER_ID, TreatmentParameterInstances.DATA_PROVIDER_MO)
					.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
					.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		}
	}
}
