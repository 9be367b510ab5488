/*
 * Exposes the object type, id, code and name fields and the language instance that one
 * TypologyTypeBuilder produces for table T_HOLDING_TYPE, and seeds it with one initial entry.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THoldingTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("THoldingType", "T_HOLDING_TYPE", "HOLD_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static Integer DEFAULT_TYPE_ID = -1;

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		// Static initialisers run in textual order, so DEFAULT_TYPE_ID (-1) is already set when it
		// is passed here with three '-' strings.
		builder.addInitialMo(DEFAULT_TYPE_ID, "-", "-", "-");
	}

}
