/*
 * Exposes the ObjectType behind TFeeCategoryType.LG_INSTANCE; reading it first initializes that
 * class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TFeeCategoryLgType {

  public static final ObjectType INSTANCE = TFeeCategoryType.LG_INSTANCE.getObjectType();

}
