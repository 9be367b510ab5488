/*
 * Publishes TCorpActionTypeType.LG_INSTANCE's object type, which triggers that class's
 * initialization.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TCorpActionTypeLgType {
    public static final ObjectType INSTANCE = TCorpActionTypeType.LG_INSTANCE.getObjectType();
}
