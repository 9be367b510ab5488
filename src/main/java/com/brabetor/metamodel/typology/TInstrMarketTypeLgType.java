/*
 * Exposes the language label type that TInstrMarketTypeType builds; any first use initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TInstrMarketTypeLgType {

	public final static ObjectType INSTANCE = TInstrMarketTypeType.LG_INSTANCE.getObjectType();

}
