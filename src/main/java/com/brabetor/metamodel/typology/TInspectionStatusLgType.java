/*
 * Exposes the label type that TInspectionStatusType builds for each language, with its id, ISO
 * code and name fields. All of them come from TInspectionStatusType.LG_INSTANCE, so any first use
 * initializes that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInspectionStatusLgType {

	public final static ObjectType INSTANCE = TInspectionStatusType.LG_INSTANCE.getObjectType();

	public final static LinkField ID = TInspectionStatusType.LG_INSTANCE.getIdField();

	public final static StringField LANGUAGE_ISO_CODE = TInspectionStatusType.LG_INSTANCE.getIsoCodeField();

	public final static StringField NAME = TInspectionStatusType.LG_INSTANCE.getNameField();
}
