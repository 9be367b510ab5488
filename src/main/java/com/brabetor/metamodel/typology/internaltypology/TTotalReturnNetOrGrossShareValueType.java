/*
 * Declares the "TTotalReturnNetOrGrossShareValue" typology with two values: netOfFees with id 0
 * and grossOfFees with id 1. Each is created through MoTInternalTypology on the shared builder and
 * kept as a public constant next to its raw int id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTotalReturnNetOrGrossShareValueType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTotalReturnNetOrGrossShareValue", 40);
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	// enum values
	public static final int NET_OF_FEES = 0;
	public static final int GROSS_OF_FEES = 1;
		
	/**
	 * Created in declaration order, after the builder-derived fields above, so netOfFees is made
	 * before grossOfFees.
	 */
	public static final MoTInternalTypology MO_NET_OF_FEES = new MoTInternalTypology(builder, NET_OF_FEES, "netOfFees");
	public static final MoTInternalTypology MO_GROSS_OF_FEES = new MoTInternalTypology(builder, GROSS_OF_FEES, "grossOfFees");

}
