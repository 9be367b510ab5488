/*
 * Exposes the language object type built by TRiskSourceType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TRiskSourceLgType {
	public static final ObjectType INSTANCE = TRiskSourceType.LG_INSTANCE.getObjectType();
}
