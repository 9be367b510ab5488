/*
 * Declares a two-row typology for how a return series is computed: arithmetic with id 0 or
 * logarithmic with id 1, with both row objects exposed as constants.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * TLogarithmicReturnSerie is a type for the return serie calculation type
 */
public class TLogarithmicReturnSerieType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TLogarithmicReturnSerie", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int ARITHMETIC = 0;
	public static final int LOGARITHMIC = 1;

	/**
	 * These are field initializers, so they run after builder, INSTANCE, ID and EXT_CODE, which
	 * appear earlier, and both rows exist once the class is initialized.
	 */
	public static final MoTInternalTypology MO_ARITHMETIC = new MoTInternalTypology(builder, ARITHMETIC, "arithmetic");
	public static final MoTInternalTypology MO_LOGARITHMIC = new MoTInternalTypology(builder, LOGARITHMIC, "logarithmic");

}
