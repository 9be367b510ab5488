/*
 * Declares the Brinson weight typology: a builder creates the object type, its id and code fields,
 * and two values, market value weights (id 0) and spread duration weights (id 1). The static
 * helpers test a raw id against those values.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFIABrinsonWeightType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFIABrinsonWeight", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();  
	
	public static final MoTInternalTypology MO_MARKET_VALUE_WEIGHTS = new MoTInternalTypology(builder, 0, "market-value-weights");
	public static final MoTInternalTypology MO_SPREAD_DURATION_WEIGHTS = new MoTInternalTypology(builder, 1, "spread-duration-weights");

	
	/**
	 * Uses equals on the boxed ids, so two distinct Integer objects holding 1 still match, while
	 * passing 0 returns false.
	 */
	public static boolean isSpreadDurationWeights(Integer weightId){
		return MO_SPREAD_DURATION_WEIGHTS.getId().equals(weightId);
	}

	public static boolean isMarketValueWeights(Integer weightId){
		return MO_MARKET_VALUE_WEIGHTS.getId().equals(weightId);
	}

	
}
