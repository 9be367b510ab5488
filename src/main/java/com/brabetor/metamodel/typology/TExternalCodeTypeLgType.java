/*
 * Exposes the ObjectType behind TExternalCodeTypeType.LG_INSTANCE; reading it first initializes
 * that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TExternalCodeTypeLgType {

  public static final ObjectType INSTANCE = TExternalCodeTypeType.LG_INSTANCE.getObjectType();

}
