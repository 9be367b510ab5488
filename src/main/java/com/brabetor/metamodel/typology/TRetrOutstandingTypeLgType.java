/*
 * Exposes the language object type built by TRetrOutstandingTypeType; reading it initializes that
 * class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TRetrOutstandingTypeLgType {
	public static final ObjectType INSTANCE = TRetrOutstandingTypeType.LG_INSTANCE.getObjectType();
}
