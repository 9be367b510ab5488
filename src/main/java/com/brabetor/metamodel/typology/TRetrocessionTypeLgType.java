/*
 * Exposes the language object type built by TRetrocessionTypeType; reading it initializes that
 * class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TRetrocessionTypeLgType {
	public static final ObjectType INSTANCE = TRetrocessionTypeType.LG_INSTANCE.getObjectType();
}
