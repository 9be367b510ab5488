/*
 * Exposes the object type of TIndicatorTypeType's LG instance as a constant.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.ObjectType;

public class TIndicatorTypeLgType {

    public static final ObjectType INSTANCE = TIndicatorTypeType.LG_INSTANCE.getObjectType();
}
