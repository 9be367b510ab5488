/*
 * Defines the metamodel type for a rule that belongs to a stream, kept out of the database, with a
 * required name and table name, a required link to its stream, and a mandatory flag. The name is
 * registered as its naming field.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

class StreamsRuleType {

    private static final ObjectTypeBuilder builder;

    public static final ObjectType INSTANCE;

    public static final StringField NAME;

    public static final StringField TABLE_NAME;

    public static final LinkField STREAM_ID;

    public static final BooleanField IS_MANDATORY;

    static {
        builder = new ObjectTypeBuilder("StreamsRule").setTableName("STREAMS_RULE").setNotInDatabase();
        INSTANCE = builder.getObjectType();
        NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
        TABLE_NAME = FieldFactory.init(builder, "table", "TABLE_NAME").setNullAllowed(false).asString();
        // The Java-side name "stream" and the column "STREAM" differ from the constant name
        // STREAM_ID.
        STREAM_ID = FieldFactory.init(builder, "stream", "STREAM").setNullAllowed(false)
            .asLink(StreamsType.INSTANCE);
        // A rule is not mandatory unless this field is set.
        IS_MANDATORY = FieldFactory.init(builder, "isMandatory", "IS_MANDATORY").setDefaultValue(
            false).asBoolean();

        // Stream, name and table together form the key, so the same rule name can appear for
        // another table or another stream.
        builder.addKey(STREAM_ID);
        builder.addKey(NAME);
        builder.addKey(TABLE_NAME);

        TypeStringifiers.setNamingField(builder, NAME);
    }
}
