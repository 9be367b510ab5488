/*
 * Declares the TSettlementMode typology on T_SETTLEMENT_MODE keyed by SETTLEMENT_MODE_ID. Its
 * language names come from the separately built TSettlementModeLgType, and only the -1 row is
 * seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSettlementModeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSettlementMode",
			"T_SETTLEMENT_MODE", "SETTLEMENT_MODE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	
	static {
		// The lambda defers reading TSettlementModeLgType.NAME, so this line does not initialize
		// that class, whose builder reads this class's INSTANCE.
		builder.addLgPostInit(() -> TSettlementModeLgType.NAME);
		builder.addInitialMo(-1, "-", "-");
	}
}
