/*
 * Declares the NAV diffusion mode typology on table T_NAV_DIFFUSION_MODE, keyed by
 * NAV_DIFFUSION_MODE_ID. It exposes the builder's fields, builds a language type with reversed key
 * order, and seeds a single "-" row with id -1.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TNavDiffusionModeType {

	private static final TypologyTypeBuilder builder=TypologyTypeBuilder.codeAsUnique("TNavDiffusionMode","T_NAV_DIFFUSION_MODE","NAV_DIFFUSION_MODE_ID");
	public static final ObjectType INSTANCE=builder.getObjectType();

	public static final IntegerField ID=builder.getIdField();
	public static final StringField EXT_CODE=builder.getExtCodeField();
	public static final StringField EXT_NAME=builder.getExtNameField();
	
	public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();

	static {
		// Seeds the -1 "-" placeholder row, the only row this class adds.
		builder.addInitialMo(-1, "-", "-");
	}

}
