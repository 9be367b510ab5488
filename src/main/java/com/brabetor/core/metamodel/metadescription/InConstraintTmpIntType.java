/*
 * Defines the IN_CONSTRAINT_INT_TMP table, which stores integer elements for a session. Each row
 * is keyed by ID, SESSION_ID groups the rows of one session, and INT_VALUE holds one element; all
 * three fields refuse null. The static block runs after the fields exist and declares ID as the
 * key. It then builds the primary-key index and adds a composite index on session followed by
 * value.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;

/**
 * Integer elements saved for the duration of a session
 */
public class InConstraintTmpIntType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InConstraintIntTmp")
            .setTableName("IN_CONSTRAINT_INT_TMP");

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
    public static final IntegerField INT_VALUE =
            FieldFactory.init(builder, "intValue", "INT_VALUE").setNullAllowed(false).asInteger();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // SESSION_ID comes first in the index, so lookups that filter by session, alone or
        // together with a value, can use it.
        builder.createIndex("IDX_IN_CONSTRAINT_INT_TMP").add(SESSION_ID).add(INT_VALUE);
    }
}
