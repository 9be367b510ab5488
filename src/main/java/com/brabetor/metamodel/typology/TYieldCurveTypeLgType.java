/*
 * Exposes the yield curve type translation object type as its own constant.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TYieldCurveTypeLgType {

   public static final ObjectType INSTANCE = TYieldCurveTypeType.LG_INSTANCE.getObjectType();

}
