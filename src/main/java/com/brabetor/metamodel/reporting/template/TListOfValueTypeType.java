/*
 * Declares the system typology T_LIST_OF_VALUE_TYPE with three fixed rows, ids -1, 1 and 2. They
 * are created during class initialization through MoListOfValueTypeType, whose constructor sets ID
 * and NAME and adds the row to the builder. The id constants are public so TListOfValueTypeLgType
 * can seed its per-language rows with matching ids. After the key, naming field and functional key
 * are set, a post-init callback attaches TListOfValueTypeLgType so that NAME is translated.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * ListOfValue type
 */
public class TListOfValueTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TListOfValueType")
        .setTableName("T_LIST_OF_VALUE_TYPE")
        .setAsTypology()
        .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(
            builder, "id", "LIST_OF_VALUE_TYPE_ID"
        )
        .setNullAllowed(false)
        .asInteger();

    public static final StringField NAME = FieldFactory.init(
            builder, "name", "NAME"
        )
        .setNullAllowed(false)
        .asString(255);

    /**
     * These are Integer objects, not int, so they are not compile-time constants, and reading one
     * from another class initializes this class first.
     */
    public static final Integer UNDEFINED_TYPE_ID = -1;
    public static final Integer STANDARD_TYPE_ID = 1;
    public static final Integer SQL_TYPE_ID = 2;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        // The anonymous class's complete method, and with it the use of
        // TListOfValueTypeLgType.INSTANCE, runs only when the builder invokes it, not during this
        // static block.
        builder.postInit(new ObjectType.CompleteInit(){
            @Override
            public void complete() {
                builder.createLg(TListOfValueTypeLgType.INSTANCE)
                    .translateName(TListOfValueTypeLgType.NAME);
            }
        });

        // Default values
        new MoListOfValueTypeType(UNDEFINED_TYPE_ID, "-");
        new MoListOfValueTypeType(STANDARD_TYPE_ID, "STANDARD");
        new MoListOfValueTypeType(SQL_TYPE_ID, "SQL");
    }

    public static class MoListOfValueTypeType extends WritableManagedObject {

        /**
         * Each construction adds one more row through builder.add, so every call, including any
         * made outside the static block, adds a row to this type.
         */
        public MoListOfValueTypeType(Integer id, String name) {
            super(INSTANCE);

            set(ID, id);
            set(NAME, name);

            builder.add(this);
        }
    }
}
