/*
 * Declares the factor-based OffBmkBetsShift typology with two values, coded absolutePtfWeight (id
 * 0) and equalPtfWeight (id 1), both created on the shared builder that also yields the object
 * type and its id and code fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFactorBasedOffBmkBetsShiftType {
	

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFactorBasedOffBmkBetsShift", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	private static final int ABSOLUTE_PTF_WEIGHT = 0;
	private static final int EQUAL_PTF_WEIGHT = 1;

	
	/**
	 * The builder field above must stay first, since each value is constructed with it during
	 * class initialisation.
	 */
	public static final MoTInternalTypology MO_ABSOLUTE_PTF_WEIGHT =  new MoTInternalTypology(builder, ABSOLUTE_PTF_WEIGHT, "absolutePtfWeight");
	public static final MoTInternalTypology MO_EQUAL_PTF_WEIGHT = new MoTInternalTypology(builder, EQUAL_PTF_WEIGHT, "equalPtfWeight"); 
	
}
