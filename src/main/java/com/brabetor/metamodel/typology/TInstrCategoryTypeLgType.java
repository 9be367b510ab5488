/*
 * Exposes the label type that TInstrCategoryTypeType builds for each language, with its id, ISO
 * code and name fields. All of them come from TInstrCategoryTypeType.LG_INSTANCE, so any first use
 * initializes that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInstrCategoryTypeLgType {

	public final static ObjectType INSTANCE = TInstrCategoryTypeType.LG_INSTANCE.getObjectType();

	public final static LinkField ID = TInstrCategoryTypeType.LG_INSTANCE.getIdField();

	public final static StringField LANGUAGE_ISO_CODE = TInstrCategoryTypeType.LG_INSTANCE.getIsoCodeField();

	public final static StringField NAME = TInstrCategoryTypeType.LG_INSTANCE.getNameField();
}
