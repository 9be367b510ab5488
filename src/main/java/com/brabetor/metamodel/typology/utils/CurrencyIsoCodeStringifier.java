package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Stringifier that return the ISO code of a currency.<br>
 * The ISO code can be used as a kind of secondary identifier of a currency MO.<br/>
 * If there is no ISO code, the external code is returned as there is no other secondary identifier.<br/>
 * If there is no ISO code nor external code, an empty string is returned.
 *
 */
public class CurrencyIsoCodeStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject currencyMo, ReadOnlyMoSet moSet) {
		return getCurrencyIsoCode(currencyMo);
	}

	/**
	 * get isoCode of the currency Mo.
	 * If it is empty/null, use the external code as it is the only secondary identifier available for the currency MO.
	 * @param currencyMo the currency Mo. can be null if whatever the reason, currency MO is null....
	 * @return The ISO Code of the currency Mo or its external code if ISO Code is not specified.  If even that info is empty, it will return empty String
	 */
	static String getCurrencyIsoCode(ManagedObject currencyMo) {
		// A null currency gives an empty string and never null.
		if (currencyMo == null) {
			return "";
		}

		String isoCode = currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);

		// Falls back to the external code when the ISO code is null or empty.
		if (StringUtils.isEmptyString(isoCode)) {
			isoCode = currencyMo.get(TCurrencyType.EXT_CODE);
		}
		// Turns a null external code into an empty string.
		if (StringUtils.isEmptyString(isoCode)) {
			return "";
		}
		return isoCode;
	}

}
