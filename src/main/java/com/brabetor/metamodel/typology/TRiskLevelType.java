/*
 * Declares the TRiskLevel typology on T_RISK_LEVEL keyed by RISK_LEVEL_ID. Its language names live
 * in the separately built TRiskLevelLgType instead of a createLgInstance result, and only the -1
 * row is seeded here.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRiskLevelType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TRiskLevel", "T_RISK_LEVEL",
			"RISK_LEVEL_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	static {
		// The lambda defers reading TRiskLevelLgType.NAME until the builder calls it, so this line
		// does not initialize TRiskLevelLgType, whose ID field reads this class's INSTANCE.
		builder.addLgPostInit(() -> TRiskLevelLgType.NAME);
		builder.addInitialMo(-1, "-", "-");
	}
}
