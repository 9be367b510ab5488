/*
 * Exposes the language object type built by TShareCategoryType; reading it initializes that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TShareCategoryLgType {
	public static final ObjectType INSTANCE = TShareCategoryType.LG_INSTANCE.getObjectType();
}
