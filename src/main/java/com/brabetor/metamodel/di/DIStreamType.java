/*
 * Defines DI_STREAM, a table of numeric id and mandatory name, together with one built-in row,
 * ALL_STREAMS with id 1. That row is created as a managed object that adds itself to the type's
 * builder when the class loads.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIStreamType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIStream").setTableName("DI_STREAM");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "STREAM_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    /**
     * Each MoStreamType fills ID and NAME at construction and adds itself to the shared builder,
     * so each instance created is handed to this type's definition.
     */
    public static class MoStreamType extends WritableManagedObject {

        public MoStreamType(Integer id, String nameAsKey) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, nameAsKey);
            // Runs inside the constructor after ID and NAME are set, so the object reaches the
            // builder already filled.
            builder.add(this);
        }

        /**
         * Returns the stored ID, e.g. 1 for MO_ALL_STREAMS.
         */
        public Integer getId() {
            return get(ID);
        }
    }

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
    }

    /**
     * These follow the static block in textual order, so MO_ALL_STREAMS is built and added to the
     * builder only after the key, index and naming field are registered.
     */
    public static final int ALL_STREAMS = 1;
    public static final MoStreamType MO_ALL_STREAMS = new MoStreamType(ALL_STREAMS, "ALL_STREAMS");
}
