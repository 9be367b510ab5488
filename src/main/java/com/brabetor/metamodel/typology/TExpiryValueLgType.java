/*
 * Publishes TExpiryValueType.LG_INSTANCE's object type, initializing TExpiryValueType on first
 * access.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Expiry date options
 *
 */

public class TExpiryValueLgType {

    public static final ObjectType INSTANCE = TExpiryValueType.LG_INSTANCE.getObjectType();

}
