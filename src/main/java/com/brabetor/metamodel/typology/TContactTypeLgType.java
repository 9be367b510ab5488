/*
 * Publishes TContactTypeType.LG_INSTANCE's object type; reading it initializes TContactTypeType
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TContactTypeLgType {
    public static final ObjectType INSTANCE = TContactTypeType.LG_INSTANCE.getObjectType();
}
