/*
 * Exposes the translation object type of the portfolio configuration typology, reading its type
 * and its id, language and name fields from TPortfConfigType.LG_INSTANCE, so first use of this
 * class initializes TPortfConfigType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TPortfConfigLgType {

    // CHECKSTYLE:OFF
    public static final ObjectType INSTANCE = TPortfConfigType.LG_INSTANCE.getObjectType();

    public static final LinkField ID = TPortfConfigType.LG_INSTANCE.getIdField();

    public static final StringField LANGUAGE_ISO_CODE = TPortfConfigType.LG_INSTANCE.getIsoCodeField();

    public static final StringField NAME = TPortfConfigType.LG_INSTANCE.getNameField();
    // CHECKSTYLE:ON
}
