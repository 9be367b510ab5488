/*
 * Declares the two-value "TTotalReturnFeesOption" typology on an internal typology builder:
 * feesAmount with id 1 and feesRatio with id 2. Only feesAmount is exposed as a constant.
 * feesRatio is created in the static block, which runs after the field initializers, so it is
 * created second.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTotalReturnFeesOptionType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTotalReturnFeesOption", 40);
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	// enum values
	private static int FEES_AMOUNT = 1;
	private static int FEES_RATIO = 2;
	
	/**
	 * This initializer runs before the static block below, so feesAmount is always created before
	 * feesRatio.
	 */
	public static final MoTInternalTypology MO_FEES_AMOUNT = new MoTInternalTypology(builder, FEES_AMOUNT, "feesAmount");

	static {
		new MoTInternalTypology(builder, FEES_RATIO, "feesRatio");
	}

}
