/*
 * Exposes the object type, id, code and name fields and the language instance that one
 * TypologyTypeBuilder produces for T_INDEX_TYPE, keyed by INDEX_TYPE_ID.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndexTypeType {
		
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndexType", "T_INDEX_TYPE", "INDEX_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		// Runs after the fields above, so the language instance exists before the single -1 entry
		// is seeded.
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
