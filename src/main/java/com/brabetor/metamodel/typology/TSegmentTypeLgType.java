/*
 * Exposes the language object type built by TSegmentTypeType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSegmentTypeLgType {
	public static final ObjectType INSTANCE = TSegmentTypeType.LG_INSTANCE.getObjectType();
}
