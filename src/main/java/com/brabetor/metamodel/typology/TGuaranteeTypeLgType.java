package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Exposes the object type of TGuaranteeTypeType's LG_INSTANCE for reference by class.
 */
public class TGuaranteeTypeLgType {

    public static final ObjectType INSTANCE = TGuaranteeTypeType.LG_INSTANCE.getObjectType();

}
