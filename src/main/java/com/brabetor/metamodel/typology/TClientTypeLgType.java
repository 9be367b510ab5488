/*
 * Publishes as INSTANCE the object type of TClientTypeType's language companion.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TClientTypeLgType {
    public static final ObjectType INSTANCE = TClientTypeType.LG_INSTANCE.getObjectType();
}
