/*
 * Declares the fees methodology typology with three values, equivalent rate geometric (id 0),
 * proportional rate arithmetic (id 1) and proportional rate geometric (id 2), and a test that
 * groups the two proportional ones.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeesMethodologyType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFeesMethodology", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 

	public static final int EQUIVALENT_RATE_GEOMETRIC = 0;
	public static final int PROPORTIONAL_RATE_ARITHMETIC = 1;
	public static final int PROPORTIONAL_RATE_GEOMETRIC = 2;

	public static final MoTInternalTypology MO_EQUIVALENT_RATE_GEOMETRIC = new MoTInternalTypology(builder, EQUIVALENT_RATE_GEOMETRIC, "equivalentRateGeometric");
	public static final MoTInternalTypology MO_PROPORTIONAL_RATE_ARITHMETIC = new MoTInternalTypology(builder, PROPORTIONAL_RATE_ARITHMETIC, "proportionalRateArithmetic");

	static {
		// registered with the builder only, no field keeps it
		new MoTInternalTypology(builder, PROPORTIONAL_RATE_GEOMETRIC, "proportionalRateGeometric");
	}

	/**
	 * Works on the raw int, so 1 or 2 gives true, while 0 and any id outside the typology, such as
	 * 7, give false.
	 */
	public static boolean isProportional(int feeMethodologyId){
		return (PROPORTIONAL_RATE_ARITHMETIC == feeMethodologyId || PROPORTIONAL_RATE_GEOMETRIC == feeMethodologyId);
	}
}
