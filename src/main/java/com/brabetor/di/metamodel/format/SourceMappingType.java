/*
 * Defines the metamodel for a source mapping record that is not stored in the database, and
 * registers how such records are shown. Static initialisers run in textual order: the builder is
 * created first, then INSTANCE and the fields, and finally the static block sets the key and the
 * stringifiers once every field exists. A static helper checks whether a given mapping carries a
 * transposition.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.resources.ModelDescResource;

public class SourceMappingType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceMapping")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
        .setNullAllowed(false)
        .asString();
    public static final StringField FIELD = FieldFactory.init(builder, "field", "FIELD")
        .setNullAllowed(true)
        .asString();
    public static final IntegerField POSITION = FieldFactory.init(builder, "pos", "POSITION")
        .setNullAllowed(false)
        .asInteger();
    public static final StringField FILTER = FieldFactory.init(builder, "filter", "FILTER")
        .setNullAllowed(true)
        .asString(4000);
    public static final StringField EXTRACTION_FORMULA = FieldFactory.init(builder, "extractionFormula", "EXTRACTION_FORMULA")
        .setNullAllowed(true)
        .asString(4000);

    public static final StringField TRANSPOSITION = FieldFactory.init(builder, "transposition", "transposition")
        .setNullAllowed(true)
        .asString(4000);

    public static final StringField HEADER_BASED_NAME = FieldFactory.init(builder, "headerBasedName", "HEADER_BASED_NAME")
        .setNullAllowed(true)
        .asString(100);

    /**
     * Returns true only for a non-null mapping whose TRANSPOSITION value passes
     * StringUtils.isNotEmpty. A null object returns false without any field being read.
     */
    public static boolean isTranspositionMapping(ManagedObject mappingMo) {
        return mappingMo != null && StringUtils.isNotEmpty(mappingMo.get(TRANSPOSITION));
    }

    static {
        // Format name and position together form the key of a mapping.
        builder.addKey(FORMAT_NAME);
        builder.addKey(POSITION);

        TypeStringifiers.setNamingField(builder, FORMAT_NAME);

        // positions are stored zero-based but displayed one-based
        FieldStringifiers.registerStringifier(POSITION,
            (o, readOnlyMoSet) -> {
                // A missing object and a missing position both give null rather than a string.
                if (o == null) {
                    return null;
                }
                Integer pos = o.get(POSITION);
                if (pos == null) {
                    return null;
                }
                // For example, a stored 0 renders as "1" and a stored 4 renders as "5".
                // Concatenating with "" turns the sum into text.
                return (pos + 1) + "";
            });

        // Builds the localized type label, two spaces, the localized audit caption for POSITION, a
        // space and o.get(POSITION). That value is concatenated directly, so it is the stored
        // value, not the output of the field stringifier above. A null object gives an empty
        // string.
        TypeStringifiers.registerStringifier(INSTANCE, (o, readOnlyMoSet) -> {
            if (o == null) {
                return "";
            }
            // Both resource bundles are looked up per call with the locale of the object set that
            // is passed in.
            ModelDescResource modelDescResource = ModelDescResource.getResource(readOnlyMoSet.getCurrentLocale());
            ModelContentResource modelContentResource = ModelContentResource.getResource(readOnlyMoSet.getCurrentLocale());
            return modelDescResource.translate(INSTANCE) + "  " +
                    modelContentResource.translate(INSTANCE.getName() + ".audit", POSITION.getName()) + " " + o.get(POSITION);
        });
    }
}
