/*
 * Declares the TSettlementType typology on T_SETTLEMENT_TYPE keyed by SETTLEMENT_TYPE_ID. One
 * builder provides the object type, the ID, code and name fields and a language type before the
 * static block runs.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * T_SETTLEMENT_TYPE
 */
public class TSettlementTypeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSettlementType",
			"T_SETTLEMENT_TYPE", "SETTLEMENT_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	static {
		// The dash-valued -1 row is the only seeded row.
		builder.addInitialMo(-1, "-", "-", "-");

	}
}
