/*
 * Gives the NAV type language table its own class, re-exporting the object type and the id link,
 * ISO code and name fields created by TNavTypeType's LG_INSTANCE.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TNavTypeLgType {

	/**
	 * Reading any constant here triggers TNavTypeType's static initialisation, so these fields
	 * come from that builder.
	 */
	public static final ObjectType INSTANCE = TNavTypeType.LG_INSTANCE.getObjectType();

    public static final LinkField ID = TNavTypeType.LG_INSTANCE.getIdField();
    public static final StringField LANGUAGE_ISO_CODE = TNavTypeType.LG_INSTANCE.getIsoCodeField();
	public static final StringField NAME = TNavTypeType.LG_INSTANCE.getNameField();
}
