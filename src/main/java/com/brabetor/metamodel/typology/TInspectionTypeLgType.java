/*
 * Exposes the language label type that TInspectionTypeType builds; any first use initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TInspectionTypeLgType {

	public final static ObjectType INSTANCE = TInspectionTypeType.LG_INSTANCE.getObjectType();

}
