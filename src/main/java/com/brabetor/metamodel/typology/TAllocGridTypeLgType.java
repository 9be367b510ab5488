/*
 * Republishes TAllocGridTypeType's language object type; reading it initialises that class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TAllocGridTypeLgType {

	public static final ObjectType INSTANCE = TAllocGridTypeType.LG_INSTANCE.getObjectType();

}
