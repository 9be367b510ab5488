/*
 * Defines a metamodel object type, not stored in the database, describing a blocked task: links to
 * two task executions and a task, the entity concerned and a status. The fields are registered on
 * a shared builder as the static fields initialise, and the static block then declares the
 * composite key and attaches a custom stringifier to the status field.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

public class BlockedTaskType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BlockedTask").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LongLinkField BLOCKED_TASK_EXEC_ID = FieldFactory.init(builder, "blockedTaskExecId", "BLOCKED_TASK_EXEC_ID")
        .asLongLink(WFTaskExecType.INSTANCE);
    public static final LongLinkField TASK_EXEC_ID = FieldFactory.init(builder, "taskExecId", "TASK_EXEC_ID")
        .asLongLink(WFTaskExecType.INSTANCE);
    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").asLink(WFTaskType.INSTANCE);

    public static final StringField ENTITY_NAME = FieldFactory.init(builder, "entityName", "ENTITY_NAME").asString();
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
    public static final IntegerField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asInteger();

    /**
     * Displayed through StatusMoStringifier, which uses the TASK_ID link of the same object to
     * find the task before choosing the text.
     */
    public static final LinkField STATUS_ID =
        FieldFactory.init(builder, "status", "CONTROL_STATUS_ID")
            .asLink(TUserTaskExecStatusType.INSTANCE);


    static {
        // The three ids together form the key, so two objects are distinct when any one of them
        // differs.
        builder.addKey(BLOCKED_TASK_EXEC_ID);
        builder.addKey(TASK_EXEC_ID);
        builder.addKey(TASK_ID);

        FieldStringifiers.registerStringifier(STATUS_ID, new StatusMoStringifier(STATUS_ID, TASK_ID));
    }
}
