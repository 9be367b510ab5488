package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Exposes the object type of THedgeMethodType's LG_INSTANCE for reference by class.
 */
public class THedgeMethodLgType {

    public static final ObjectType INSTANCE = THedgeMethodType.LG_INSTANCE.getObjectType();

}
