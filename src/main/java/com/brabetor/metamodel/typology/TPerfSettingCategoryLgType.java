/*
 * Gives the performance setting category language type its own class, exposing
 * TPerfSettingCategoryType's language object type.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TPerfSettingCategoryLgType {
	
	public static final ObjectType INSTANCE= TPerfSettingCategoryType.LG_INSTANCE.getObjectType();
}
