/*
 * Exposes the language label type that TInterestTypeType builds; any first use initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TInterestTypeLgType {

	public final static ObjectType INSTANCE = TInterestTypeType.LG_INSTANCE.getObjectType();

}
