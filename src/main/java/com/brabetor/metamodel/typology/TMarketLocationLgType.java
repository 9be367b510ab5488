/*
 * Exposes the object type of TMarketLocationType's translation instance.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TMarketLocationLgType {

    public static final ObjectType INSTANCE = TMarketLocationType.LG_INSTANCE.getObjectType();
}
