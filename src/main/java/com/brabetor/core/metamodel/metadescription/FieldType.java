/*
 * Metamodel object type that describes one field of another object type. It records the field's
 * id, owning type id, name, key and nullability flags, data type, linked table name and default
 * value, and it is marked as not stored in the database. Static initialisers run in textual order,
 * so the builder exists before the fields are created on it. The closing static block declares ID
 * as the key only after every field has been added.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class FieldType {

    /**
     * Must stay first, because every field below and INSTANCE are built from this builder during
     * static initialisation.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FieldType").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID =
            FieldFactory.init(builder, "id", "ID").asInteger();
    public static final IntegerField OBJECT_TYPE_ID =
            FieldFactory.init(builder, "objectTypeId", "OBJECT_TYPE_ID").asInteger();
    public static final StringField NAME =
            FieldFactory.init(builder, "name", "NAME").asString();

    public static final BooleanField IS_KEY =
            FieldFactory.init(builder, "isKey", "IS_KEY").asBoolean();
    public static final BooleanField IS_NULLABLE =
            FieldFactory.init(builder, "isNullable", "IS_NULLABLE").asBoolean();

    /**
     * Links to TFieldTypeType, the typology whose rows are the field data types, so the value
     * refers to one of its rows.
     */
    public static final LinkField FIELD_TYPE =
            FieldFactory.init(builder, "fieldType", "FIELD_TYPE").asLink(TFieldTypeType.INSTANCE);
    public static final StringField LINK_TABLE_NAME =
            FieldFactory.init(builder, "linkTableName", "LINK_TABLE_NAME").asString();

    /**
     * Uses asString(512), unlike the other string fields, which take the plain asString() default.
     */
    public static final StringField DEFAULT_VALUE =
            FieldFactory.init(builder, "defaultValue", "DEFAULT_VALUE").asString(512);


    static {
        builder.addKey(ID);
    }
}
