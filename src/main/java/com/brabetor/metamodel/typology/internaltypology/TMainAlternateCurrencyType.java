/*
 * Declares the typology that tells main currency from alternate currency, with ids 1 and -1, and
 * maps a Boolean flag to one of those ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Main or Alternate currency
 */
public class TMainAlternateCurrencyType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMainAlternateCurrency");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int MAIN_CURRENCY = 1;
	public static final int ALTERNATE_CURRENCY = -1;

	public static final MoTInternalTypology MO_MAIN_CURRENCY = new MoTInternalTypology(builder, MAIN_CURRENCY, "mainCurrency");

	static {
		new MoTInternalTypology(builder, ALTERNATE_CURRENCY, "alternateCurrency");
	}

	/**
	 * Only Boolean.TRUE yields MAIN_CURRENCY (1). Both false and null yield ALTERNATE_CURRENCY
	 * (-1), because Boolean.TRUE.equals(null) is false.
	 */
	public static Integer getId(Boolean mainCurrency) {
		if (Boolean.TRUE.equals(mainCurrency)) {
			return MAIN_CURRENCY;
		}
		return ALTERNATE_CURRENCY;
	}
}
