/*
 * Exposes the language object type built by TSharesTypeType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSharesTypeLgType {
	public static final ObjectType INSTANCE = TSharesTypeType.LG_INSTANCE.getObjectType();
}
