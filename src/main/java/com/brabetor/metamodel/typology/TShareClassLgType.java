/*
 * Exposes the language object type built by TShareClassType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TShareClassLgType {
	public static final ObjectType INSTANCE = TShareClassType.LG_INSTANCE.getObjectType();
}
