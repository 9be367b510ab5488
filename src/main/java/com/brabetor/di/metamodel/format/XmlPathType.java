/*
 * Declares the metamodel for XPath expressions that belong to a format, each with an id and a
 * position; these records are not stored in the database. The key is format name plus id, so
 * position is not part of it. The XPath text is the naming field, and no custom stringifier is
 * registered.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class XmlPathType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("XmlPath")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
        .setNullAllowed(false)
        .asInteger();
    public static final IntegerField POSITION = FieldFactory.init(builder, "pos", "POSITION")
            .setNullAllowed(false)
            .asInteger();
    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
        .setNullAllowed(false)
        .asString();
    /**
     * Declared with asText rather than a bounded asString, unlike the other string fields in this
     * package.
     */
    public static final StringField XPATH = FieldFactory.init(builder, "xPath", "XPATH")
        .setNullAllowed(false)
        .asText();

    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, XPATH);
    }
}
