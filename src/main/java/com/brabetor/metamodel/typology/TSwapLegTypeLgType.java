/*
 * Exposes the object type of the swap-leg-type language companion created in TSwapLegTypeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSwapLegTypeLgType {

	public static final ObjectType INSTANCE = TSwapLegTypeType.LG_INSTANCE.getObjectType();
}
