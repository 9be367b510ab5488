/*
 * Declares T_LIST_OF_VALUE_TYPE_LG, holding a display name per language for each list-of-value
 * type. It seeds six rows at class initialization: types -1, 1 and 2, each in "fr" and "en". Rows
 * are keyed by type id and language ISO code, and the ids come from TListOfValueTypeType's
 * constants so both tables use the same numbers. TListOfValueTypeType refers back to this INSTANCE
 * from its post-init callback.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * ListOfValue
 */
public class TListOfValueTypeLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TListOfValueTypeLg")
        .setTableName("T_LIST_OF_VALUE_TYPE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Passes an explicit name, FK_T_LIST_OF_VALUE_TYPE_ID, together with the linked type.
     */
    public static final LinkField ID = FieldFactory.init(
            builder, "id", "LIST_OF_VALUE_TYPE_ID"
        )
        .asLink(
            TListOfValueTypeType.INSTANCE,
            "FK_T_LIST_OF_VALUE_TYPE_ID"
        );

    public static final StringField NAME = FieldFactory.init(
            builder, "name", "NAME"
        )
        .setNullAllowed(false)
        .asString(255);

    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE"
        )
        .setNullAllowed(false)
        .asString(3);

    static {
        // The two key fields make each pair of id and language a single row; the six seed pairs
        // below are all distinct.
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        // Default values
        new MoTListOfValueTypeLgType(TListOfValueTypeType.UNDEFINED_TYPE_ID, "-", "fr");
        new MoTListOfValueTypeLgType(TListOfValueTypeType.UNDEFINED_TYPE_ID, "-", "en");

        // These display names differ in case from the base NAME values: type 1 is "STANDARD" in
        // T_LIST_OF_VALUE_TYPE but "Standard" in both languages here.
        new MoTListOfValueTypeLgType(TListOfValueTypeType.STANDARD_TYPE_ID, "Standard", "fr");
        new MoTListOfValueTypeLgType(TListOfValueTypeType.STANDARD_TYPE_ID, "Standard", "en");

        new MoTListOfValueTypeLgType(TListOfValueTypeType.SQL_TYPE_ID, "Sql", "fr");
        new MoTListOfValueTypeLgType(TListOfValueTypeType.SQL_TYPE_ID, "Sql", "en");
    }

    /**
     * Like the other seed row classes, its constructor adds the new row to the builder on every
     * call.
     */
    static class MoTListOfValueTypeLgType extends WritableManagedObject {

        public MoTListOfValueTypeLgType(Integer id, String name, String isoCode) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, isoCode);

            builder.add(this);
        }
    }
}
