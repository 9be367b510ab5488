/*
 * Long-valued twin of the integer temporary table, defining IN_CONSTRAINT_LONG_TMP. Rows keyed by
 * ID hold one LONG_VALUE element each and are grouped per SESSION_ID, and none of the fields allow
 * null. The static block runs after the fields are built and sets the key, the primary-key index
 * and a composite session-then-value index.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;

/**
 * Long elements saved for the duration of a session
 */
public class InConstraintTmpLongType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InConstraintLongTmp")
            .setTableName("IN_CONSTRAINT_LONG_TMP");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Element id
     */
    public static final LongField ID =
            FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();

    /**
     * Session identifier
     */
    public static final LongField SESSION_ID =
            FieldFactory.init(builder, "sessionID", "SESSION_ID").setNullAllowed(false).asLong();

    /**
     * element
     */
    public static final LongField LONG_VALUE =
            FieldFactory.init(builder, "longValue", "LONG_VALUE").setNullAllowed(false).asLong();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Session is the leading column, so lookups of one session's values, with or without a
        // specific value, can use this index.
        builder.createIndex("IDX_IN_CONSTRAINT_LONG_TMP").add(SESSION_ID).add(LONG_VALUE);
    }
}
