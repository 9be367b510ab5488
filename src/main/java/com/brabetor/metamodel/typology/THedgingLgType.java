package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Exposes the object type of THedgingType's LG_INSTANCE for reference by class.
 */
public class THedgingLgType {

    public static final ObjectType INSTANCE = THedgingType.LG_INSTANCE.getObjectType();

}
