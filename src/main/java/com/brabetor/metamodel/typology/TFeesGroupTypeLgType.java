/*
 * Exposes the ObjectType behind TFeesGroupTypeType.LG_INSTANCE; reading it first initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFeesGroupTypeLgType {

  public static final ObjectType INSTANCE = TFeesGroupTypeType.LG_INSTANCE.getObjectType();

}
