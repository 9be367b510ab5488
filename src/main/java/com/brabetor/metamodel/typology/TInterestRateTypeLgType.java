/*
 * Exposes the language label type that TInterestRateTypeType builds; any first use initializes
 * that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TInterestRateTypeLgType {

	public final static ObjectType INSTANCE = TInterestRateTypeType.LG_INSTANCE.getObjectType();

}
