package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Exposes the object type of TGuiseCategoryType's LG_INSTANCE for reference by class.
 */
public class TGuiseCategoryLgType {

    public static final ObjectType INSTANCE = TGuiseCategoryType.LG_INSTANCE.getObjectType();

}
