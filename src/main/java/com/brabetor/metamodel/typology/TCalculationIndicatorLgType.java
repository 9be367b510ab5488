/*
 * Republishes the object type of TCalculationIndicatorType.LG_INSTANCE; reading it initialises
 * that class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TCalculationIndicatorLgType {
	
	public static final ObjectType INSTANCE = TCalculationIndicatorType.LG_INSTANCE.getObjectType();

}
