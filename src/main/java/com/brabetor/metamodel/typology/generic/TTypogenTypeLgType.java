/*
 * Exposes, as static constants, the object type and the id, ISO-code and name fields taken from
 * TTypogenTypeType.LG_INSTANCE, so callers can reach them without going through that instance.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTypogenTypeLgType {
	public static final ObjectType INSTANCE = TTypogenTypeType.LG_INSTANCE.getObjectType();

	public static final LinkField ID = TTypogenTypeType.LG_INSTANCE.getIdField();
	public static final StringField LANGUAGE_ISO_CODE = TTypogenTypeType.LG_INSTANCE.getIsoCodeField();
	public static final StringField NAME = TTypogenTypeType.LG_INSTANCE.getNameField();
}
