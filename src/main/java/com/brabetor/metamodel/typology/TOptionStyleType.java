/*
 * Declares the option style typology on T_OPTION_STYLE, keyed by OPT_STYLE_ID, with code and name
 * lengths 20 and 40. It exposes the builder's fields, builds a language type through
 * createLgInstanceWithNameNotNull, and seeds the -1 "-" row.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOptionStyleType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TOptionStyle","T_OPTION_STYLE","OPT_STYLE_ID",false,true,TypologyTypeBuilder.initCodeNameLength(20,40));
	public static final ObjectType INSTANCE=builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithNameNotNull();
	
	static{
		// The placeholder row with id -1, the only row this class seeds.
		builder.addInitialMo(-1, "-", "-","-");
	}
}
