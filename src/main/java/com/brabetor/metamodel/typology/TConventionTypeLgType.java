/*
 * Publishes TConventionTypeType.LG_INSTANCE's object type, which initializes that class on first
 * access.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TConventionTypeLgType {
    public static final ObjectType INSTANCE = TConventionTypeType.LG_INSTANCE.getObjectType();
}
