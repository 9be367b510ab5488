/*
 * Defines the feed metadata type with five text fields. Four of them form a composite key, and
 * only the feed name is used as display text.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class FeedType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Feed").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FEED_NAME = FieldFactory.init(builder, "feedName", "FEED_NAME").asText();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();
    public static final StringField TYPE = FieldFactory.init(builder, "type", "TYPE").asText();
    public static final StringField STREAM = FieldFactory.init(builder, "stream", "STREAM").asText();
    /**
     * Holds the family name as plain text, so it matches FeedFamilyType's key by value rather than
     * through a link field.
     */
    public static final StringField FEED_FAMILY_NAME = FieldFactory.init(builder, "feedFamilyName", "FEED_FAMILY_NAME").asText();

    static {
        // Keys are added as name, family, type, stream; DESCRIPTION is left out, so two feeds
        // differing only in description share one key.
        builder.addKey(FEED_NAME);
        builder.addKey(FEED_FAMILY_NAME);
        builder.addKey(TYPE);
        builder.addKey(STREAM);

        TypeStringifiers.setNamingField(builder, FEED_NAME);
    }
}
