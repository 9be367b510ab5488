package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

/**
 * Header of a task of a process execution: it copies the task and phase of the template as they
 * were at launch (code, name, position), so the execution can still be shown once the template has
 * changed; the task executions of each entity (WFTaskExecType) point to it through HEADER_ID.
 */
public class WFHeaderExecType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFHeaderExec").setTableName("WF_HEADER_EXEC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /** L'exécution de processus de cette entête. */
    public static final LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID").setNullAllowed(false)
            .asLink(WFProcessExecType.INSTANCE);

    /**
     * Soft links to the template task and phase: the copied code, name and position stand in for
     * them when they no longer exist.
     */
    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").setNullAllowed(true).asSoftLink(WFTaskType.INSTANCE);
    public static final StringField TASK_CODE = FieldFactory.init(builder, "taskCode", "TASK_CODE").setNullAllowed(true).asString(255);
    public static final StringField TASK_NAME = FieldFactory.init(builder, "taskName", "TASK_NAME").setNullAllowed(true).asString(255);
    public static final IntegerField TASK_POSITION = FieldFactory.init(builder, "taskPosition", "TASK_POSITION").setNullAllowed(true).asInteger();
    public static final LinkField TASK_PARAM_ID = FieldFactory.init(builder, "taskParamId", "TASK_PARAM_ID").setNullAllowed(true).asSoftLink(WFTaskParamType.INSTANCE);
    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);

    public static final LinkField PHASE_ID = FieldFactory.init(builder, "phaseId", "PHASE_ID").setNullAllowed(true).asSoftLink(WFPhaseType.INSTANCE);
    public static final IntegerField PHASE_POSITION = FieldFactory.init(builder, "phasePosition", "PHASE_POSITION").setNullAllowed(true).asInteger();
    public static final StringField PHASE_NAME = FieldFactory.init(builder, "phaseName", "PHASE_NAME").setNullAllowed(true).asString(255);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        builder.createIndex("IDX_WF_HEADER_EXEC").add(PROCESS_EXEC_ID).add(TASK_ID);

        TypeStringifiers.setNamingField(builder, TASK_NAME);
    }
}
