/*
 * Defines a metadata type with a text name, description and stream, keyed and displayed by its
 * name alone.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RimesTypeType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RimesType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asText();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();
    public static final StringField STREAM = FieldFactory.init(builder, "stream", "STREAM").asText();

    static {
        // NAME is the sole key, so entries with the same name but different streams share a key;
        // NAME has no setNullAllowed(false) call.
        builder.addKey(NAME);
        TypeStringifiers.setNamingField(builder, NAME);
    }
}
