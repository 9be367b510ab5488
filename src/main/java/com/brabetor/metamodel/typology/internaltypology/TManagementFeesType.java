/*
 * Declares the two-row typology of management fee calculation types, amount with id 0 and ratio
 * with id 1, with both row objects exposed as constants.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Management fees calculation type
 */
public class TManagementFeesType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TManagementFees", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int RATIO = 1;
	public static final int AMOUNT = 0;

	/**
	 * Rows are created in declaration order, so ratio (id 1) is created before amount (id 0).
	 */
	public static final MoTInternalTypology MO_RATIO = new MoTInternalTypology(builder, RATIO, "ratio");
	public static final MoTInternalTypology MO_AMOUNT = new MoTInternalTypology(builder, AMOUNT, "amount");
}
