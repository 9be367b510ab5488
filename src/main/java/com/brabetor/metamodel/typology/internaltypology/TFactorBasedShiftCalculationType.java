/*
 * Declares the factor-based shift calculation typology with two values, average shift (id 0, code
 * average) and maturity shift (id 1, code maturity), created on a shared builder that also
 * provides the object type and its id and code fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFactorBasedShiftCalculationType {
	
	 private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFactorBasedShiftCalculation", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	/**
	 * Private ids; callers use the value fields.
	 */
	private static final int AVERAGE_SHIFT = 0;
	private static final int MATURITY_SHIFT = 1;
	
	
	public static final MoTInternalTypology MO_AVERAGE_SHIFT = new MoTInternalTypology(builder, AVERAGE_SHIFT, "average");
	public static final MoTInternalTypology MO_MATURITY_SHIFT= new MoTInternalTypology(builder, MATURITY_SHIFT, "maturity"); 

}
