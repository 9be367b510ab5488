/*
 * Defines an object type with optional links to a workflow task and to a process execution, and
 * frameMo builds a managed object that references both.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

/**
 * Represents the utility frame to display KPI result in workflow process
 */
public class KpiResultFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("KpiResultFrame")
            .setTableName("KPI_RESULT_FRAME");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").setNullAllowed(true)
            .asLink(WFTaskType.INSTANCE);

    public static final LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID")
            .setNullAllowed(true).asLink(WFProcessExecType.INSTANCE);

    /**
     * Either id may be null, since both fields allow null. The first argument goes to TASK_ID and
     * the second to PROCESS_EXEC_ID.
     */
    public static ManagedObject frameMo(Integer taskId, Integer procesExecId) {
        return ManagedObjectBuilder.init(INSTANCE).set(TASK_ID, taskId).set(PROCESS_EXEC_ID, procesExecId).getMo();
    }

}
