/*
 * Declares the subscription-mode typology with a shared builder, exposing its fields and language
 * companion. At class load it registers a -1 placeholder and two modes coded by KNOWN_PRICE and
 * UNKNOWN_PRICE, then English and French labels for those two ids.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSubscriptionModeType {
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSubscriptionMode",
			"T_SUBSCRIPTION_MODE", "SUBSCRIPTION_MODE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * Codes of rows 1 and 2; they are private, so other classes cannot refer to them.
	 */
	private static final String KNOWN_PRICE = "CC";
	private static final String UNKNOWN_PRICE = "CI";

	static {
		builder.addInitialMo(-1, "-", "-", "-");
		builder.addInitialMo(1, KNOWN_PRICE, "Known price");
		builder.addInitialMo(2, UNKNOWN_PRICE, "Unknown price");

		// Labels are keyed by ids 1 and 2 only; the -1 row gets none.
		builder.addLgMo(1, "en", "Known price");
		builder.addLgMo(2, "en", "Unknown price");
		builder.addLgMo(1, "fr", "Cours connu");
		builder.addLgMo(2, "fr", "Cours inconnu");
	}
}
