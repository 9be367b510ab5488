/*
 * Defines the metamodel type for a section of stream fields, kept out of the database, identified
 * by an integer ID, with a required name and a link to its stream. Fields point to a section
 * through their category link.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Managed object for categories of streams fields.
 *
 */
class StreamsSectionType {

    private static final ObjectTypeBuilder builder;

    public static final ObjectType INSTANCE;

    public static final StringField NAME;

    public static final LinkField STREAM_ID;

    public static final IntegerField ID;

    static {
        builder = new ObjectTypeBuilder("StreamsCategory").setTableName("STREAMS_CATEGORY").setNotInDatabase();
        INSTANCE = builder.getObjectType();

        NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
        // StreamTreePanel places each section under its stream through this link.
        STREAM_ID = FieldFactory.init(builder, "streamId", "STREAM_ID").asLink(StreamsType.INSTANCE);
        ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        // ID is both the key and the value that StreamTreePanel sorts sections by inside a stream.
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, NAME);

    }
}
