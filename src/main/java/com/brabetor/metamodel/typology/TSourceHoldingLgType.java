/*
 * Exposes the object type of the source-holding language companion created in TSourceHoldingType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSourceHoldingLgType {
	public static final ObjectType INSTANCE = TSourceHoldingType.LG_INSTANCE.getObjectType();
}
