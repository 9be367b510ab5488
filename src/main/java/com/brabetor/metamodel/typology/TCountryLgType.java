/*
 * Publishes TCountryType's language companion: its object type, and its ISO-code field under the
 * name LANGUAGE_ISO_CODE.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Type hierarchy of a country
 *
 */
public class TCountryLgType {

    public static final ObjectType INSTANCE = TCountryType.LG_INSTANCE.getObjectType();
    public static final StringField LANGUAGE_ISO_CODE = TCountryType.LG_INSTANCE.getIsoCodeField();
}
