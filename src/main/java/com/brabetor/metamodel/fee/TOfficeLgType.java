/*
 * Exposes the object type built by TOfficeType.LG_INSTANCE as its own INSTANCE.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;

public class TOfficeLgType {
	public static final ObjectType INSTANCE = TOfficeType.LG_INSTANCE.getObjectType();
}
