/*
 * Publishes TCorpActionNatType.LG_INSTANCE's object type, initializing TCorpActionNatType on first
 * access.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TCorpActionNatLgType {
    public static final ObjectType INSTANCE = TCorpActionNatType.LG_INSTANCE.getObjectType();
}
