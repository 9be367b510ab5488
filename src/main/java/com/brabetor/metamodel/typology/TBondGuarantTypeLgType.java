/*
 * Republishes TBondGuarantTypeType's language object type; reading it initialises that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TBondGuarantTypeLgType {

	public static final ObjectType INSTANCE = TBondGuarantTypeType.LG_INSTANCE.getObjectType();

}
