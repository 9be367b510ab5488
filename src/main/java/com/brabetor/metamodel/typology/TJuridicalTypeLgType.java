/*
 * Exposes the object type of TJuridicalTypeType.LG_INSTANCE, initializing TJuridicalTypeType on
 * first access.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TJuridicalTypeLgType {
	
	public static final ObjectType INSTANCE = TJuridicalTypeType.LG_INSTANCE.getObjectType();

}
