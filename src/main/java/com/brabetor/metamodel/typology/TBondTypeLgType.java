/*
 * Republishes TBondTypeType's language object type; reading it initialises that class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TBondTypeLgType {

	public static final ObjectType INSTANCE = TBondTypeType.LG_INSTANCE.getObjectType();

}
