/*
 * Publishes the object type of TEmbeddedOptionType.LG_INSTANCE; first access initializes
 * TEmbeddedOptionType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Enumeration typatin an embedded option.
 *
 */

public class TEmbeddedOptionLgType {

    public static final ObjectType INSTANCE = TEmbeddedOptionType.LG_INSTANCE.getObjectType();

}
