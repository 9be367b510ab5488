/*
 * Defines a metamodel object type named tableIndicator with an integer id and a string name,
 * neither allowing null, with id as its key and name as its naming field.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

class TableIndicatorType {

    /** Builder */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("tableIndicator");
    /** ObjectType */
    static final ObjectType INSTANCE = builder.getObjectType();

    /** ID Field */
    static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    /** Name field */
    static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    static {
        // The static block runs after the field initializers above it, so ID and NAME already
        // exist when they become the key and the naming field.
        builder.addKey((Field) ID);
        TypeStringifiers.setNamingField(builder, NAME);
    }
}
