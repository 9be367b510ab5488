/*
 * Defines the T_JURIDICAL_RIGHT typology type, keyed by JURIDICAL_RIGHT_ID. Each public constant
 * is read from one shared TypologyTypeBuilder, and then a single initial entry is registered.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TJuridicalRightType {

	/**
	 * Must precede the constants, because they read it during static initialization, which runs in
	 * textual order.
	 */
	private static final TypologyTypeBuilder builder = 
			TypologyTypeBuilder.codeAsUnique("TJuridicalRight", "T_JURIDICAL_RIGHT", "JURIDICAL_RIGHT_ID" );
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	
	static {
		builder.addInitialMo( -1, "-", "-", "-");
	}

}
