/*
 * Exposes the object type of the language companion held in TSysInstrTypeType.LG_INSTANCE.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSysInstrTypeLgType {
	
	public static final ObjectType INSTANCE = TSysInstrTypeType.LG_INSTANCE.getObjectType();
}
