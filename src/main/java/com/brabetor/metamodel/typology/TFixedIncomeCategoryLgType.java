/*
 * Exposes the ObjectType behind TFixedIncomeCategoryType.LG_INSTANCE; reading it first initializes
 * that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFixedIncomeCategoryLgType {

  public static final ObjectType INSTANCE = TFixedIncomeCategoryType.LG_INSTANCE.getObjectType();

}
