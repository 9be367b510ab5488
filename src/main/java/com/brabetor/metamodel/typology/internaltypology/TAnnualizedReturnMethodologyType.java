/*
 * Declares the typology for annualised-return methodology, with the entries "arithmetic" and
 * "geometric" built on the shared internal-typology builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAnnualizedReturnMethodologyType {

	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAnnualizedReturnMethodology", 40);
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
	 * Here arithmetic is 1 and geometric is 0, the reverse of
	 * TBrinsonArithmeticVersusGeometricType, so ids from one of these typologies cannot be read as
	 * ids of the other.
	 */
	private static final int ARITHMETIC = 1;
	private static final int GEOMETRIC = 0;
	
	public static final MoTInternalTypology MO_ARITHMETIC = new MoTInternalTypology(builder, ARITHMETIC, "arithmetic");
	public static final MoTInternalTypology MO_GEOMETRIC = new MoTInternalTypology(builder, GEOMETRIC, "geometric");
	
	
}
