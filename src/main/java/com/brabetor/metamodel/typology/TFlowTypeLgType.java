/*
 * Exposes the ObjectType behind TFlowTypeType.LG_INSTANCE; reading it first initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFlowTypeLgType {

  public static final ObjectType INSTANCE = TFlowTypeType.LG_INSTANCE.getObjectType();

}
