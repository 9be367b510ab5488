/*
 * Exposes the language object type built by TSettlementTypeType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSettlementTypeLgType {
	public static final ObjectType INSTANCE = TSettlementTypeType.LG_INSTANCE.getObjectType();
}
