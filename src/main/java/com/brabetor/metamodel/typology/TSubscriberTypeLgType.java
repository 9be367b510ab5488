/*
 * Exposes the object type of the subscriber-type language companion created in
 * TSubscriberTypeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSubscriberTypeLgType {
	public static final ObjectType INSTANCE = TSubscriberTypeType.LG_INSTANCE.getObjectType();
	

}
