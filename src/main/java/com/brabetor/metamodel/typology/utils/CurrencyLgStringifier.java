/*
 * Configures the inherited language stringifier for currencies with the currency external name
 * field and the TCurrencyLgType type's id, language ISO code and name fields.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.utils.stringifier.MoLgStringifier;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Currency language stringifier.
 *
 */
public class CurrencyLgStringifier extends MoLgStringifier {

	/** Constructor. */
	public CurrencyLgStringifier() {
		super(TCurrencyType.EXT_NAME, TCurrencyLgType.INSTANCE, TCurrencyLgType.ID, TCurrencyLgType.LANGUAGE_ISO_CODE, TCurrencyLgType.NAME);
	}
}
