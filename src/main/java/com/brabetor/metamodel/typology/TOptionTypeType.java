/*
 * Declares the option type typology on T_OPTION_TYPE, keyed by OPTION_TYPE_ID. It exposes the
 * builder's id, code and name fields and a default language type, and seeds only the -1 "-"
 * placeholder row.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOptionTypeType {
	
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TOptionType","T_OPTION_TYPE","OPTION_TYPE_ID");
	public static final ObjectType INSTANCE=builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	
	static{
		// This is the only seeded row. Any other option types are not added here.
		builder.addInitialMo(-1, "-", "-", "-");
	}
	
}
