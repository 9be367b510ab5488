/*
 * Exposes the object type of the SIC category language companion built in TSicCategoryType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TSicCategoryLgType {

	
	public static final ObjectType INSTANCE =	TSicCategoryType.LG_INSTANCE.getObjectType();
}
