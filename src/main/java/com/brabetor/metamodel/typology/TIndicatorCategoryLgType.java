/*
 * Exposes the object type and the id link, language ISO code and name fields of
 * TIndicatorCategoryType's language instance. Touching any of them initialises
 * TIndicatorCategoryType first, so its addLgMo calls have already run.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndicatorCategoryLgType {

	public final static ObjectType INSTANCE = TIndicatorCategoryType.LG_INSTANCE.getObjectType();

	public final static LinkField ID = TIndicatorCategoryType.LG_INSTANCE.getIdField();
	public final static StringField LANGUAGE_ISO_CODE = TIndicatorCategoryType.LG_INSTANCE.getIsoCodeField();
	public final static StringField NAME = TIndicatorCategoryType.LG_INSTANCE.getNameField();
	
}
