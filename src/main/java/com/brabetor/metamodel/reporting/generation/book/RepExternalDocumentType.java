/*
 * Defines the metamodel object type for an external document, stored in REP_EXTERNAL_DOCUMENT. It
 * has an integer key, a required name of at most 255 characters, a text description, and a
 * required text path. ID is the only key and is indexed, and NAME is the naming field.
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RepExternalDocumentType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepExternalDocument").setTableName("REP_EXTERNAL_DOCUMENT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // pk
    public static final IntegerField ID = FieldFactory.init(builder, "id", "EXTERNAL_DOCUMENT_ID").setNullAllowed(false).asInteger();
    // attributes
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);
    /**
     * No nullability is set here, unlike NAME and PATH, which are explicitly non-null.
     */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();
    public static final StringField PATH = FieldFactory.init(builder, "path", "PATH").setNullAllowed(false).asText();

    static {
        //keys
        builder.addKey(ID);
        builder.createIndexFromPk();

        // RepBookDocumentType's stringifier reads this same NAME field for documents of the
        // external type.
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
