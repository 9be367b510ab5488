/*
 * Declares the NACE category typology on table T_NACE_CATEGORY through
 * TypologyTypeBuilder.codeAsUnique, with code and name lengths 20 and 255. It exposes the
 * builder's id, code and name fields and a language companion type built with
 * createLgInstance(255).
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TNaceCategoryType {
	
	private static final TypologyTypeBuilder builder=TypologyTypeBuilder.codeAsUnique("TNaceCategory","T_NACE_CATEGORY","ID",false,true,TypologyTypeBuilder.initCodeNameLength(20,255));
	public static final ObjectType INSTANCE=builder.getObjectType();

	public static final IntegerField ID=builder.getIdField();
	public static final StringField EXT_CODE=builder.getExtCodeField();
	public static final StringField EXT_NAME=builder.getExtNameField();		
	/**
	 * TNaceCategoryLgType reads its object type from this constant.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);
	
}
