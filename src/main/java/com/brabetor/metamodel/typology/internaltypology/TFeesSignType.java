/*
 * Declares the fees sign typology with two values, plus (id 0) and minus (id 1), created on one
 * builder that supplies the object type and its id and code fields. The ids are private, so only
 * the value fields are reachable from outside.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeesSignType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFeesSign", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	private static final int PLUS = 0;
	private static final int MINUS = 1;

	public static final MoTInternalTypology MO_PLUS = new MoTInternalTypology(builder, PLUS, "plus");
	public static final MoTInternalTypology MO_MINUS = new MoTInternalTypology(builder, MINUS, "minus");
}
