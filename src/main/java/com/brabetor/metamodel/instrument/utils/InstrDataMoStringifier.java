package com.brabetor.metamodel.instrument.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * MoStringifier pour les DataMo.
 * <p>
 * Ça permet d'avoir une description avec l'instrument, la date de relevé et l'acteur.
 */
public class InstrDataMoStringifier implements MoStringifier {

	private final LinkField instrField;
	private final LinkField dataProviderField;

	private final MoStringifier instrumentStringifier;
	private final MoStringifier dateStringifier;
	private final MoStringifier dataProviderStringifier;

	/**
	 * Constructeur.
	 *
	 * @param instrField lien sur l'instrument
	 * @param dateField date de relevé des données
	 * @param dataProviderField lien sur l'acteur origine de la donnée
	 */
	public InstrDataMoStringifier(LinkField instrField, DateField dateField, LinkField dataProviderField) {
		this.instrField = instrField;
		this.dataProviderField = dataProviderField;

		// Stringifiers are resolved once here and reused for every call to toString.
		instrumentStringifier = TypeStringifiers.getStringifier(instrField.getTargetType());
		dateStringifier = new MoFieldStringifier(dateField);
		dataProviderStringifier = TypeStringifiers.getStringifier(dataProviderField.getTargetType());
	}

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		// A null object prints as an empty string instead of failing.
		if(mo==null) {
			return "";
		}

		// Assumes the link values are Integer ids; the casts fail for other types.
		Key instrKey = KeyBuilder.createSingle(instrField.getTargetType(), mo.get(instrField));
		Key dataProviderKey = KeyBuilder.createSingle(dataProviderField.getTargetType(), mo.get(dataProviderField));

		// Output is "instrument - date - provider", each referenced MO looked up in moSet.
		return instrumentStringifier.toString(moSet.findMo(instrKey), moSet) +
				" - " +
				dateStringifier.toString(mo, moSet) +
				" - " +
				dataProviderStringifier.toString(moSet.findMo(dataProviderKey), moSet);
	}
}
