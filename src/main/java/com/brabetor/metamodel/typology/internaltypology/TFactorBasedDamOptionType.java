/*
 * Declares the factor-based DAM option typology: spread computed from a curve (id 1, code curve)
 * or spread provided (id 2, code spread), both built on one shared builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFactorBasedDamOptionType {
	 	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFactorBasedDamOption", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	/**
	 * The ids are private, so code outside reaches these choices only through the two value
	 * fields.
	 */
	private static final int COMPUTED_FROM_CURVE = 1;
	private static final int SPREAD_IS_PROVIDED   = 2;

	 
	public static final MoTInternalTypology MO_SPREAD_IS_COMPUTED_FROM_CURVE = new MoTInternalTypology(builder, COMPUTED_FROM_CURVE, "curve");
	public static final MoTInternalTypology MO_SPREAD_IS_PROVIDED 			 = new MoTInternalTypology(builder, SPREAD_IS_PROVIDED, "spread");  

}
