/*
 * Exposes the object type of TRedemptionTypeType's translation instance, initializing that class
 * on first use.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TRedemptionTypeLgType {

    /** Code of interface. */
    public static final ObjectType INSTANCE = TRedemptionTypeType.LG_INSTANCE.getObjectType();
}
