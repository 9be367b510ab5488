/*
 * Builds the settlement mode language type with TypologyLgTypeBuilder, linked through
 * SETTLEMENT_MODE_ID to TSettlementModeType and passed 40. It then seeds the -1 row in "en" and
 * "fr".
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSettlementModeLgType {
	private static final TypologyLgTypeBuilder builder = new TypologyLgTypeBuilder("SETTLEMENT_MODE_ID",
			TSettlementModeType.INSTANCE, 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = builder.getIdField();
	public static final StringField LANGUAGE_ISO_CODE = builder.getIsoCodeField();
	public static final StringField NAME = builder.getNameField();

	static {
		// These rows pair with the -1 row seeded by TSettlementModeType.
		builder.addInitialMo(-1, "en", "-");
		builder.addInitialMo(-1, "fr", "-");
	}
}
