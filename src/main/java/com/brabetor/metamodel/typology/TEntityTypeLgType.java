/*
 * Publishes TEntityTypeType's language companion: its object type, a link id field, an ISO-code
 * field and a name field.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Type of the entity ( OPC, ...)
 *
 */
public class TEntityTypeLgType {

    public static final ObjectType INSTANCE = TEntityTypeType.LG_INSTANCE.getObjectType();

    /**
     * A LinkField rather than an IntegerField, because the companion's id is read through
     * LG_INSTANCE.getIdField.
     */
    public static final LinkField ID = TEntityTypeType.LG_INSTANCE.getIdField();

    public static final StringField LANGUAGE_ISO_CODE = TEntityTypeType.LG_INSTANCE.getIsoCodeField();

    public static final StringField NAME = TEntityTypeType.LG_INSTANCE.getNameField();

}
