/*
 * Describes the SYS_KEY_VALUES table, which keeps a next key value for a table and column, and
 * lets other types register a row for one of their integer key fields. Java runs static
 * initializers in textual order, so the builder exists before INSTANCE and the fields that use it.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class SysKeyValuesType
{

    private static final int DEFAULT_NEXT_KEY_VALUE = 1000000;
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SysKeyValuesType").setTableName("SYS_KEY_VALUES");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField TABLE_NAME = FieldFactory.init(builder, "tableName", "TABLE_NAME").setNullAllowed(false).asString(50);
    public static final StringField COLUMN_NAME = FieldFactory.init(builder, "columnName", "COLUMN_NAME").setNullAllowed(false).asString(50);

    /**
     * New rows start at 1000000 unless a value is given.
     */
    public static final IntegerField NEXT_KEY_VALUE = FieldFactory.init(builder, "nextKeyValue", "NEXT_KEY_VALUE").setNullAllowed(false).setDefaultValue(DEFAULT_NEXT_KEY_VALUE).asInteger();

    static
    {
        // The key is the table name alone, and the column name is not part of it.
        builder.addKey(TABLE_NAME);
        builder.createIndexFromPk();
    }

    public static class MoSysKeyValues extends WritableManagedObject
    {

        /**
         * The constructor adds the new object to the builder itself, so the reference can be
         * dropped here.
         */
        public static void registerKeyEntry (IntegerField keyField)
        {
            new MoSysKeyValues (keyField);
        }

        private MoSysKeyValues (IntegerField keyField)
        {
            super (INSTANCE);
            set (TABLE_NAME, keyField.getObjectType ().getTableName ());
            set (COLUMN_NAME, keyField.getColumnName ());
            // Sets the start value explicitly instead of leaving it to the field default.
            set (NEXT_KEY_VALUE, DEFAULT_NEXT_KEY_VALUE);
            builder.add (this);
        }
    }

}
