/*
 * Declares the four-row typology of look-through calculation modes with ids 1 to 4. Each row is
 * exposed as a public constant whose external code repeats the constant's name.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * TLookThroughType is a type for look-through calculation
 */
public class TLookThroughTypeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TLookThroughType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Ids start at 1; no row uses 0.
	 */
	public static final int FULL = 1;
	public static final int UP_TO_A_LEVEL = 2;
	public static final int WITH_INDIVIDUAL_THRESHOLD = 3;
	public static final int WITH_THRESHOLD_ON_REMAINING_FUNDS = 4;

	/**
	 * Field initializers run in source order, so the rows are created in id order 1 to 4, after
	 * the builder and its fields exist.
	 */
	public static final MoTInternalTypology MO_FULL = new MoTInternalTypology(builder, FULL, "FULL");
	public static final MoTInternalTypology MO_UP_TO_A_LEVEL = new MoTInternalTypology(builder, UP_TO_A_LEVEL, "UP_TO_A_LEVEL");
	public static final MoTInternalTypology MO_WITH_INDIVIDUAL_THRESHOLD = new MoTInternalTypology(builder, WITH_INDIVIDUAL_THRESHOLD, "WITH_INDIVIDUAL_THRESHOLD");
	public static final MoTInternalTypology MO_WITH_THRESHOLD_ON_REMAINING_FUNDS = new MoTInternalTypology(builder, WITH_THRESHOLD_ON_REMAINING_FUNDS, "WITH_THRESHOLD_ON_REMAINING_FUNDS");
}
