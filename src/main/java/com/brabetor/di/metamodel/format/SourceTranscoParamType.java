/*
 * Declares the metamodel for records that are not stored in the database. Each record pairs a
 * target field of a format with an input field at a given order. The key is format name, target
 * field and order, and the input field serves as the naming field. No custom stringifier is
 * registered.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class SourceTranscoParamType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceTranscoParam")
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
            .setNullAllowed(false)
            .asString();
    public static final StringField TARGET_FIELD = FieldFactory.init(builder, "targetField", "TARGET_FIELD")
            .setNullAllowed(false)
            .asString();
    /**
     * The Java-side name order maps to column FIELD_ORDER.
     */
    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "FIELD_ORDER")
            .setNullAllowed(false)
            .asInteger();
    public static final StringField INPUT_FIELD = FieldFactory.init(builder, "inputField", "INPUT_FIELD")
            .setNullAllowed(false)
            .asString();
    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(TARGET_FIELD);
        builder.addKey(ORDER);

        // Naming uses INPUT_FIELD, which is not part of the key.
        TypeStringifiers.setNamingField(builder, INPUT_FIELD);
    }
}
