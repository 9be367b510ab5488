/*
 * Declares the metamodel for values attached to a field of a format at a position; these records
 * are not stored in the database. All fields are declared before the static block adds the key of
 * format name, field and position. FIELD is in that key even though it allows null. No naming
 * field or stringifier is registered.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class SourceTranspositionValueType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceTranspositionValue")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
        .setNullAllowed(false)
        .asString();
    public static final StringField FIELD = FieldFactory.init(builder, "field", "FIELD")
        .setNullAllowed(true)
        .asString();
    /**
     * Uses the same Java-side and column names as POSITION in SourceMappingType.
     */
    public static final IntegerField POSITION = FieldFactory.init(builder, "pos", "POSITION")
        .setNullAllowed(false)
        .asInteger();
    public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE")
        .setNullAllowed(true)
        .asString();

    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(FIELD);
        builder.addKey(POSITION);
    }
}
