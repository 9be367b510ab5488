/*
 * Exposes the object type of TValuationMethodTypeType.LG_INSTANCE; first access initialises
 * TValuationMethodTypeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TValuationMethodTypeLgType {

	public static final ObjectType INSTANCE = TValuationMethodTypeType.LG_INSTANCE.getObjectType();		
}
