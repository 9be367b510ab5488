/*
 * Defines a template model type that is kept only in memory and not in the database. Each template
 * has an integer id, a name, a short code, the unique name of its universe and an XML body, and it
 * is shown by its name and code.
 */
package com.brabetor.interfaces.dataextract.model.universes;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * This type represents a template model in the application data extract view
 */
public class DETemplateModelType {

    /**
     * Static fields run in textual order, so the builder must exist before the fields below are
     * added to it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DETemplateModel").setNotInDatabase();

    /**
     * Taken from the builder before the fields are declared; the fields are then added to the
     * builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // Field: TEMPLATE_ID
    public static final IntegerField ID = FieldFactory.init(builder, "id", "TEMPLATE_ID").setNullAllowed(false).asInteger();

    // Field: NAME
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80);

    // Field: CODE
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString(40);

    // Field: UNIVERSE_UNIQUE_NAME
    public static final StringField UNIVERSE_UNIQUE_NAME = FieldFactory.init(builder, "universeUniqueName", "UNIVERSE_UNIQUE_NAME").setNullAllowed(false).asString(80);

    // Field: XML
    public static final StringField XML = FieldFactory.init(builder, "xml", "XML").setNullAllowed(false).asXml();

    static {
        // Runs after all field initializers, so ID, NAME and CODE already exist. The id becomes
        // the key.
        builder.addKey(ID);
        // Template objects are labelled by their name and identified by their code, rather than by
        // a language-dependent name stringifier.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);
    }

}
