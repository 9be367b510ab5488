/*
 * Gives the NACE category language type its own class by exposing TNaceCategoryType's language
 * object type.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TNaceCategoryLgType {
	
	/**
	 * Reading this constant triggers TNaceCategoryType's static initialisation.
	 */
	public static final ObjectType INSTANCE= TNaceCategoryType.LG_INSTANCE.getObjectType();
	
}
