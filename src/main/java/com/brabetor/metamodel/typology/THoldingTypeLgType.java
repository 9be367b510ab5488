/*
 * Exposes the object type of THoldingTypeType's LG_INSTANCE for reference by class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class THoldingTypeLgType {

    public static final ObjectType INSTANCE = THoldingTypeType.LG_INSTANCE.getObjectType();

}
