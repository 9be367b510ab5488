/*
 * Exposes the label type that TInstrumentTypeType builds for each language, with its id, ISO code
 * and name fields. All of them come from TInstrumentTypeType.LG_INSTANCE, so any first use
 * initializes that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInstrumentTypeLgType {

	public final static ObjectType INSTANCE = TInstrumentTypeType.LG_INSTANCE.getObjectType();

	public final static LinkField ID = TInstrumentTypeType.LG_INSTANCE.getIdField();

	public final static StringField LANGUAGE_ISO_CODE = TInstrumentTypeType.LG_INSTANCE.getIsoCodeField();

	public final static StringField NAME = TInstrumentTypeType.LG_INSTANCE.getNameField();

}
