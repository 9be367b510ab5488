/*
 * Declares the TRetrocessionType typology on table T_RETROCESSION_TYPE keyed by
 * RETROCESSION_TYPE_ID. One builder yields the object type, the ID, code and name fields and a
 * language type before the static block runs.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Retrocession Type table
 */
public class TRetrocessionTypeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TRetrocessionType",
			"T_RETROCESSION_TYPE", "RETROCESSION_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	static {
		// The dash-valued -1 row is the only row seeded here, and it has no language entries.
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
