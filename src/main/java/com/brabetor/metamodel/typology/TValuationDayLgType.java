/*
 * Exposes the object type of TValuationDayType.LG_INSTANCE; first access initialises
 * TValuationDayType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TValuationDayLgType {

	public static final ObjectType INSTANCE = TValuationDayType.LG_INSTANCE.getObjectType();		
}
