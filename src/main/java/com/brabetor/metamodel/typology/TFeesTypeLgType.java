/*
 * Exposes the ObjectType behind TFeesTypeType.LG_INSTANCE; reading it first initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFeesTypeLgType {

  public static final ObjectType INSTANCE = TFeesTypeType.LG_INSTANCE.getObjectType();

}
