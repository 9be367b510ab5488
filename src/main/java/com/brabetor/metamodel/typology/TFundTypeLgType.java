/*
 * Exposes the object type of TFundTypeType's LG_INSTANCE for reference by class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFundTypeLgType {

    public static final ObjectType INSTANCE = TFundTypeType.LG_INSTANCE.getObjectType();

}
