/*
 * Declares the typology that picks arithmetic or geometric Brinson attribution, with the two
 * entries built on the shared internal-typology builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TBrinsonArithmeticVersusGeometricType {

	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TBrinsonArithmeticVersusGeometric", 40);
	/**
	 * The ObjectType
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * The ID Field
	 */
	public final static IntegerField ID = builder.getIdField(); 
	/**
	 * The External code Field
	 */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Arithmetic is 0 and geometric is 1 here, the reverse of TAnnualizedReturnMethodologyType.
	 * Check which typology a stored id belongs to before reading it.
	 */
	private static final int ARITHMETIC_METHOD_ID = 0;

	private static final int GEOMETRIC_METHOD_ID = 1;

	
	public static final MoTInternalTypology MO_ARITHMETIC = new MoTInternalTypology(builder, ARITHMETIC_METHOD_ID, "arithmetic");
	public static final MoTInternalTypology MO_GEOMETRIC = new MoTInternalTypology(builder, GEOMETRIC_METHOD_ID, "geometric");
	
	
}
