/*
 * Defines the feed family metadata type: a text name that serves as both key and display name,
 * plus a free-text description.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class FeedFamilyType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeedFamily").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FEED_FAMILY_NAME = FieldFactory.init(builder, "feedFamilyName", "FEED_FAMILY_NAME").asText();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();

    static {
        builder.addKey(FEED_FAMILY_NAME);
        // Display text for a family comes straight from FEED_FAMILY_NAME, the same field used as
        // key, rather than from a custom stringifier.
        TypeStringifiers.setNamingField(builder, FEED_FAMILY_NAME);
    }
}
