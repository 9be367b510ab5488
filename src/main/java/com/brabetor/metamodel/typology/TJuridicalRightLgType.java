/*
 * Exposes the object type of TJuridicalRightType.LG_INSTANCE; reading it first initializes
 * TJuridicalRightType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TJuridicalRightLgType {
	
	public static final ObjectType INSTANCE = TJuridicalRightType.LG_INSTANCE.getObjectType();

}
