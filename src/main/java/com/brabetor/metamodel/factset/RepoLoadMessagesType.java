/*
 * Declares the metamodel object type RepoLoadMessages on table REPO_LOAD_MESSAGES: one row per
 * message logged during a load execution. Each row requires an execution id, a message level and
 * an error step; file, entity, field, message and exception text are optional, each with a fixed
 * length cap. The static block runs after the field constants, adds a descending index on the
 * execution id and registers all nine fields as the functional key.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

public class RepoLoadMessagesType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoLoadMessages").setTableName("REPO_LOAD_MESSAGES").asDocumentable(DocCategory.RESULTS);

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The only numeric field and the only one that is indexed; it groups every message from the
     * same load execution.
     */
    public static final LongField LOAD_EXEC_ID = FieldFactory.init(builder, "loadExecId", "LOAD_EXEC_ID").setNullAllowed(false).asLong();

    public static final StringField FILENAME = FieldFactory.init(builder, "filename", "FILENAME").setNullAllowed(true).asString(500);

    public static final StringField MESSAGE_LEVEL = FieldFactory.init(builder, "messageLevel", "MESSAGE_LEVEL").setNullAllowed(false).asString(100);

    public static final StringField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").setNullAllowed(true).asString(100);

    public static final StringField ERROR_STEP = FieldFactory.init(builder, "errorStep", "ERROR_STEP").setNullAllowed(false).asString(100);

    public static final StringField ENTITY_CODE = FieldFactory.init(builder, "entityCode", "ENTITY_CODE").setNullAllowed(true).asString(255);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").setNullAllowed(true).asString(255);

    public static final StringField MESSAGE = FieldFactory.init(builder, "message", "MESSAGE").setNullAllowed(true).asString(1000);

    /**
     * Capped at 1000 characters, the same cap as MESSAGE.
     */
    public static final StringField EXCEPTION = FieldFactory.init(builder, "exception", "EXCEPTION").setNullAllowed(true).asString(1000);

    static {
        // Index named explicitly and ordered descending on LOAD_EXEC_ID only; the other columns
        // are not part of it.
        builder.createIndex("IDX_REPO_LOAD_MESSAGES").addDesc(LOAD_EXEC_ID);
        // Every declared field is part of the functional key, nullable ones included, so two
        // messages count as the same only when all nine values match.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, LOAD_EXEC_ID, FILENAME, MESSAGE_LEVEL, ENTITY_TYPE, ERROR_STEP, ENTITY_CODE, FIELD_NAME, MESSAGE, EXCEPTION);
    }

}
