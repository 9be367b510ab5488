/*
 * Exposes the ObjectType behind TForexTypeType.LG_INSTANCE; reading it first initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TForexTypeLgType {

  public static final ObjectType INSTANCE = TForexTypeType.LG_INSTANCE.getObjectType();

}
