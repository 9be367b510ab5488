/*
 * Describes an association between a format and a feed as a metadata type with two required string
 * fields that together form its key.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;

public class FeedAssocType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeedAssoc").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME").setNullAllowed(false).asString();
    public static final StringField FEED_NAME = FieldFactory.init(builder, "feedName", "FEED_NAME").setNullAllowed(false).asText();

    public static final String ALL_FAMILIES = "ALL";

    static {
        // Both fields become keys, so an association is identified by the format name and feed
        // name pair, and neither part may be null.
        builder.addKey(FORMAT_NAME);
        builder.addKey(FEED_NAME);
    }
}
