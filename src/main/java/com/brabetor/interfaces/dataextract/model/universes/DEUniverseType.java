package com.brabetor.interfaces.dataextract.model.universes;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Arrays;
import java.util.List;

/**
 * This {@link ObjectType} represents the information of a universe in the data extract view.
 */
public class DEUniverseType {

    /**
     * Built with setNotInDatabase, so universes are in-memory objects.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEUniverse").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    // Field:	Universe id
    public static final IntegerField ID = FieldFactory.init(builder, "id").setNullAllowed(false).asInteger();

    // Field:	Universe unique name
    public static final StringField UNIQUE_NAME = FieldFactory.init(builder, "uniqueName").setNullAllowed(false).asString(512);

    // Field:	Universe name (en)
    public static final StringField EN = FieldFactory.init(builder, "en").asString(255);

    // Field:	Universe name (fr)
    public static final StringField FR = FieldFactory.init(builder, "fr").asString(255);

    // Field:	Universe is loaded
    public static final BooleanField LOADED = FieldFactory.init(builder, "LOADED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    //registers an MoStringifier for objects of DEUniverseType.INSTANCE based on EN and FR
    static {
        // Fields must stay declared above this block, because it reads ID, EN and FR during static
        // initialisation.
        builder.addKey(ID);
        TypeStringifiers.registerStringifier(INSTANCE, new DENameMoStringifier(EN, FR));
    }

    /**
     * Lookup is by exact, case-sensitive String equality. The list comes from Arrays.asList, so
     * its size is fixed and add or remove throws.
     */
    public static final List<String> EXCLUDED_UNIVERSES_FOR_INSTRUMENT_VALIDITY_DATE = Arrays.asList ("BenchmarkComposition", "EQA", "FIA KRD", "FIASpread", "Holding", "IndexComposition", "Transactions");

}
