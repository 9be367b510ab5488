/*
 * Declares the "TTotalReturnIrrSinceInceptionMode" typology with two values: beginMarketValueBased
 * with id 0 and subscriptionRedemptionBased with id 1. Each value is created through
 * MoTInternalTypology on the shared builder and exposed as a constant. The int ids are public, so
 * callers can compare raw ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTotalReturnIrrSinceInceptionModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTotalReturnIrrSinceInceptionMode", 40);
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	// enum values
	public static final int BEGIN_MARKET_VALUE_BASED = 0;
	public static final int SUBSCRIPTION_REDEMPTION_BASED = 1;
	
	/**
	 * Declared after INSTANCE, ID and EXT_CODE, so those are already read from the builder before
	 * any value is created.
	 */
	public static final MoTInternalTypology MO_BEGIN_MARKET_VALUE_BASED = new MoTInternalTypology(builder, BEGIN_MARKET_VALUE_BASED, "beginMarketValueBased");
	public static final MoTInternalTypology MO_SUBSCRIPTION_REDEMPTION_BASED = new MoTInternalTypology(builder, SUBSCRIPTION_REDEMPTION_BASED, "subscriptionRedemptionBased");

}
