/*
 * Exposes the object type of TTableTypeType's language companion as its own INSTANCE.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTableTypeLgType {

	public static final ObjectType INSTANCE = TTableTypeType.LG_INSTANCE.getObjectType();
}
