/*
 * Republishes TAssetBreakdownTypeType's language object type; reading it initialises that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TAssetBreakdownTypeLgType {

	public static final ObjectType INSTANCE = TAssetBreakdownTypeType.LG_INSTANCE.getObjectType();

}
