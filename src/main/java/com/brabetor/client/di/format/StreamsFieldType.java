/*
 * Defines the metamodel type for one stream field, kept out of the database, with an integer key,
 * a required name, links to its stream and its section, and optional description and transposition
 * text. isTranspositionField separates fields that carry transposition text from the others.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;

/**
 * Managed object type representing one field of a stream.
 *
 */
public class StreamsFieldType {

    private static final ObjectTypeBuilder builder;

    public static final ObjectType INSTANCE;

    public static final IntegerField ID;

    public static final StringField NAME;

    public static final LinkField STREAM_ID;

    public static final LinkField CATEGORY_ID;

    public static final StringField DESCRIPTION;

    public static final StringField TRANSPOSITION;

    static {
        builder = new ObjectTypeBuilder("StreamsField").setTableName("STREAMS_FIELD").setNotInDatabase();
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
        NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
        STREAM_ID = FieldFactory.init(builder, "streamId", "STREAM_ID").asLink(StreamsType.INSTANCE);
        // StreamTreePanel places each field under its section through this link.
        CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").asLink(
            StreamsSectionType.INSTANCE);

        DESCRIPTION = FieldFactory.init(builder, "descritpion", "DESCRIPTION").setNullAllowed(true)
            .asString();
        // Transposition text is optional and is declared with a length of 4000.
        TRANSPOSITION = FieldFactory.init(builder, "transposition", "TRANSPOSITION").setNullAllowed(true)
            .asString(4000);

        builder.addKey(ID);
        // NAME is registered as the naming field with TypeStringifiers, and the stringifier output
        // for fields is what the tree's search filter matches against.
        TypeStringifiers.setNamingField(builder, NAME);

    }

    /**
     * A null object gives false; the result is true only when TRANSPOSITION is not empty according
     * to StringUtils.isNotEmpty.
     */
    public static boolean isTranspositionField(final ManagedObject streamFieldMo) {
        return streamFieldMo != null && StringUtils.isNotEmpty(streamFieldMo.get(TRANSPOSITION));
    }
}
