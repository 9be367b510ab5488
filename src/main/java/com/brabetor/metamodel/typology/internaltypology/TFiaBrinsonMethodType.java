/*
 * Declares the FIA Brinson method typology with three values on one builder: no-brinson-method
 * under id -1, brinson-fachler under id 0 and brinson-hood-beebower under id 1.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFiaBrinsonMethodType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFIABrinsonMethod", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();  
	
	/**
	 * The negative id keeps the no-method choice apart from the two methods below, which use 0 and
	 * 1.
	 */
	public static final MoTInternalTypology MO_NO_BRINSON_METHOD = new MoTInternalTypology(builder, -1, "no-brinson-method");
	
	public static final MoTInternalTypology MO_BRINSON_FACHLER = new MoTInternalTypology(builder, 0, "brinson-fachler");
	public static final MoTInternalTypology MO_BHB = new MoTInternalTypology(builder, 1, "brinson-hood-beebower");

}
