/*
 * Defines a metadata type for a field attribute with its type, stream, description, position and
 * data import field name. The attribute name and type form the key, and the attribute name is the
 * display text.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RimesFieldType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RimesField").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField ATTRIBUTE_NAME = FieldFactory.init(builder, "attributeName", "ATTRIBUTE_NAME").setNullAllowed(false).asText();
    public static final StringField TYPE = FieldFactory.init(builder, "type", "TYPE").asText();
    public static final StringField STREAM = FieldFactory.init(builder, "stream", "STREAM").asText();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();
    /**
     * Stored under property name "pos" but exposed as POSITION; unlike the plain text fields it
     * must be non-null.
     */
    public static final IntegerField POSITION = FieldFactory.init(builder, "pos", "POSITION").setNullAllowed(false).asInteger();
    public static final StringField DATA_IMPORT_FIELD = FieldFactory.init(builder, "dataImportField", "DATA_IMPORT_FIELD").asText();

    static {
        // Only name and type are keys, so one attribute name may recur once per type; STREAM is
        // not part of the key.
        builder.addKey(ATTRIBUTE_NAME);
        builder.addKey(TYPE);
        TypeStringifiers.setNamingField(builder, ATTRIBUTE_NAME);
    }
}
