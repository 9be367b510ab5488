/*
 * Republishes TBalanceTypeType's language object type; reading it initialises that class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TBalanceTypeLgType {
	
	public static final ObjectType INSTANCE = TBalanceTypeType.LG_INSTANCE.getObjectType();

}
