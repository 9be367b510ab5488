/*
 * Declares the metamodel for per-field source parameters of a format; these records are not stored
 * in the database. Each record ties a format name and a field to an optional default value, two
 * formulas, a transco value, an overwrite value and a hidden flag. The static block keys records
 * by format name and field, and registers a localized audit label.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.resources.ModelDescResource;

public class SourceParametersType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceParameters")
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
            .setNullAllowed(false)
            .asString();
    public static final StringField FIELD = FieldFactory.init(builder, "field", "FIELD")
            .setNullAllowed(false)
            .asString();
    public static final StringField DEFAULT_VALUE = FieldFactory.init(builder, "defaultValue", "DEFAULT_VALUE")
            .setNullAllowed(true)
            .asString();

    public static final StringField FORMULA = FieldFactory.init(builder, "formula", "FORMULA")
            .setNullAllowed(true)
            .asString(4000);

    public static final StringField TRANSCO = FieldFactory.init(builder, "transco", "TRANSCO")
            .setNullAllowed(true)
            .asString();

    public static final StringField CODE_FORMULA = FieldFactory.init(builder, "codeFormula", "CODE_FORMULA")
            .setNullAllowed(true)
            .asString(4000);

    /**
     * Declared as a nullable integer rather than a boolean, with a builder default of 1.
     */
    public static final IntegerField OVER_WRITE = FieldFactory.init(builder, "overwrite", "OVER_WRITE")
            .setNullAllowed(true)
            .setDefaultValue(1)
            .asInteger();

    /**
     * Unlike the other fields here, no nullability or default is set, so it keeps whatever
     * FieldFactory applies.
     */
    public static final BooleanField IS_HIDDEN = FieldFactory.init(builder, "hidden", "HIDDEN")
            .asBoolean();

    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(FIELD);

        TypeStringifiers.setNamingField(builder, FORMAT_NAME);

        // Yields the translated type name, a space, the translated audit caption of FIELD, a space
        // and the field value. A null object yields an empty string.
        TypeStringifiers.registerStringifier(INSTANCE, (o, readOnlyMoSet) -> {
            if (o == null) {
                return "";
            }
            ModelDescResource modelDescResource = ModelDescResource.getResource(readOnlyMoSet.getCurrentLocale());
            ModelContentResource modelContentResource = ModelContentResource.getResource(readOnlyMoSet.getCurrentLocale());
            return modelDescResource.translate(INSTANCE) + " " +
                    modelContentResource.translate(INSTANCE.getName() + ".audit", FIELD.getName()) + " " + o.get(FIELD);
        });
    }
}
