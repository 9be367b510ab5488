/*
 * Exposes the label type that TIndicatorType builds for each language, with its id, ISO code and
 * name fields. All of them are read from TIndicatorType.LG_INSTANCE, so any first use initializes
 * TIndicatorType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndicatorLgType {

	public final static ObjectType INSTANCE = TIndicatorType.LG_INSTANCE.getObjectType();

	public final static LinkField ID = TIndicatorType.LG_INSTANCE.getIdField();

	public final static StringField LANGUAGE_ISO_CODE = TIndicatorType.LG_INSTANCE.getIsoCodeField();

	public final static StringField NAME = TIndicatorType.LG_INSTANCE.getNameField();
}
