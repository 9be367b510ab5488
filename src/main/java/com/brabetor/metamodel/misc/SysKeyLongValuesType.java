/*
 * Describes a table holding, for each database table, the next value to hand out for a long key
 * column, and lets callers add an entry for a given key field. Entries are made only through
 * registerKeyEntry, and each row adds itself to the builder with the table and column taken from
 * the field.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class SysKeyLongValuesType {

    private static final long DEFAULT_NEXT_KEY_VALUE = 1000000L;

 	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SysKeyLongValuesType").setTableName("SYS_KEY_LONG_VALUES");

	public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField TABLE_NAME = FieldFactory.init(builder, "tableName", "TABLE_NAME").setNullAllowed(false).asString(50);
    public static final StringField COLUMN_NAME = FieldFactory.init(builder, "columnName", "COLUMN_NAME").setNullAllowed(false).asString(50);
    public static final LongField NEXT_KEY_VALUE = FieldFactory.init(builder, "nextKeyValue", "NEXT_KEY_VALUE").setNullAllowed(false).setDefaultValue(DEFAULT_NEXT_KEY_VALUE).asLong();

    static {
        // Only TABLE_NAME is the key; COLUMN_NAME is stored but is not part of it.
        builder.addKey(TABLE_NAME);
        builder.createIndexFromPk();
    }


    public static class MoSysKeyLongValues extends WritableManagedObject {

        private MoSysKeyLongValues(LongField keyField) {
            super(INSTANCE);
            set(TABLE_NAME, keyField.getObjectType().getTableName());
            set(COLUMN_NAME, keyField.getColumnName());
            set(SysKeyLongValuesType.NEXT_KEY_VALUE, DEFAULT_NEXT_KEY_VALUE);
            builder.add(this);
        }

        public static void registerKeyEntry(LongField keyField) {
            new MoSysKeyLongValues(keyField);
        }
    }

}
