/*
 * Declares the fee-paying typology with fee paying (id 1) and not fee paying (id 0). Only the
 * first is kept in a public field, while the int constants let callers compare raw ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeePayingType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFeePaying", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 

	/**
	 * The ids run opposite to creation order: 1 is built first, then 0 in the block below.
	 */
	public static final int FEE_PAYING = 1;
	public static final int NOT_FEE_PAYING = 0;

	public static final MoTInternalTypology MO_FEE_PAYING = new MoTInternalTypology(builder, FEE_PAYING, "feePaying");

	static {
		// registered with the builder only, no field keeps it
		new MoTInternalTypology(builder, NOT_FEE_PAYING, "notFeePaying");
	}
}
