/*
 * Exposes the object type of the subscription-mode language companion created in
 * TSubscriptionModeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSubscriptionModeLgType {
	public static final ObjectType INSTANCE = TSubscriptionModeType.LG_INSTANCE.getObjectType();
}
