package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Class identifying the different possible CE calculation methods
 */
public class TCECalculationMethodType {
	/**
	 * Typology of how a CE value was obtained.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TCECalculationMethod", 40);
	/** Instance of the Type */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public static final IntegerField ID = builder.getIdField();
	/**
	 * The unknown value, id -1, is registered first and held in no field; the others use ids 1 to
	 * 3.
	 */
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	
	static {
		// Unknown method
		new MoTInternalTypology(builder, -1, "unknown");
	}
	
	/**
	 * Loaded
	 */
	public static final MoTInternalTypology MO_LOADED = new MoTInternalTypology(builder, 1, "loaded");
	
	/**
	 * From dividend and split
	 */
	public static final MoTInternalTypology MO_FROM_DIVIDEND_AND_SPLIT = new MoTInternalTypology(builder, 2, "fromDividendAndSplit");
	
	/**
	 * From returns
	 */
	public static final MoTInternalTypology MO_FROM_RETURNS = new MoTInternalTypology(builder, 3, "fromReturns");
	
}
