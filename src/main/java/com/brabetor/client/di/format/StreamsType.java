/*
 * Defines the metamodel type for a stream, kept out of the database, with an integer ID key and a
 * required name that is declared unique and used as its naming field.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class StreamsType {

    private static final ObjectTypeBuilder builder;

    public static final ObjectType INSTANCE;

    public static final StringField NAME;

    public static final IntegerField ID;

    static {
        builder = new ObjectTypeBuilder("Streams").setTableName("STREAMS").setNotInDatabase();
        INSTANCE = builder.getObjectType();
        // StreamTreePanel looks streams up by this name, and the unique declaration applies to it.
        NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).setAsUnique().asString();
        ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, NAME);
    }
}
