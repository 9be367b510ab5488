/*
 * Exposes the object type of TValuationModeType.LG_INSTANCE; first access initialises
 * TValuationModeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TValuationModeLgType {

	public static final ObjectType INSTANCE = TValuationModeType.LG_INSTANCE.getObjectType();		
}
