/*
 * Defines the WFKpiHistoricResultHeader object type stored in WF_KPI_HISTORIC_RESULT_HEADER. Each
 * header ties a process execution and its process to a production date, with optional task,
 * treatment and phase columns. WFKpiHistoricResultType rows point here through HEADER_ID. The
 * static block keys the type on ID, adds an index over process and production date, and registers
 * a MoFieldStringifier over PRODUCTION_DATE as the type's stringifier.
 */
package com.brabetor.metamodel.workflow.kpi;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskType;

public class WFKpiHistoricResultHeaderType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFKpiHistoricResultHeader").setTableName("WF_KPI_HISTORIC_RESULT_HEADER");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID                             = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Only ID, PROCESS_EXEC_ID, PROCESS_ID and PRODUCTION_DATE are declared non-null. The
     * execution is built with asSoftLink, while the process uses a plain link.
     */
    public static final LinkField    PROCESS_EXEC_ID                = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID").setNullAllowed(false).asSoftLink(WFProcessExecType.INSTANCE);
    public static final LinkField    PROCESS_ID                     = FieldFactory.init(builder, "processId", "PROCESS_ID").setNullAllowed(false).asLink(WFProcessType.INSTANCE);
    public static final DateField    PRODUCTION_DATE                = FieldFactory.init(builder, "productionDate", "PRODUCTION_DATE").setNullAllowed(false).asDate();
    /**
     * This is built as a date-time field, while PRODUCTION_DATE is a plain date, though both are
     * DateField.
     */
    public static final DateField    STARTING_DATE                  = FieldFactory.init(builder, "startingDate", "STARTING_DATE").setNullAllowed(true).asDateTime();
    /**
     * No nullability is set here, so the field keeps FieldFactory's default; it is named status
     * while its column is PROCESS_STATUS_ID.
     */
    public static final LinkField    STATUS_ID                      = FieldFactory.init(builder, "status", "PROCESS_STATUS_ID").asLink(TProcessExecStatusType.INSTANCE);

    /**
     * TASK_CODE, TASK_NAME and TASK_POSITION are held as plain columns next to the soft TASK_ID
     * link, and all four accept null.
     */
    public static final LinkField    TASK_ID                        = FieldFactory.init(builder, "taskId", "TASK_ID").setNullAllowed(true).asSoftLink(WFTaskType.INSTANCE);
    public static final StringField  TASK_CODE                      = FieldFactory.init(builder, "taskCode", "TASK_CODE").setNullAllowed(true).asString(255);
    public static final StringField  TASK_NAME                      = FieldFactory.init(builder, "taskName", "TASK_NAME").setNullAllowed(true).asString(255);
    public static final IntegerField TASK_POSITION                  = FieldFactory.init(builder, "taskPosition", "TASK_POSITION").setNullAllowed(true).asInteger();
    public static final LinkField    TREATMENT_ID                   = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);

    /**
     * The phase columns take the same shape as the task ones: a soft link plus a position and a
     * name, all nullable.
     */
    public static final LinkField    PHASE_ID                       = FieldFactory.init(builder, "phaseId", "PHASE_ID").setNullAllowed(true).asSoftLink(WFPhaseType.INSTANCE);
    public static final IntegerField PHASE_POSITION                 = FieldFactory.init(builder, "phasePosition", "PHASE_POSITION").setNullAllowed(true).asInteger();
    public static final StringField  PHASE_NAME                     = FieldFactory.init(builder, "phaseName", "PHASE_NAME").setNullAllowed(true).asString(255);

    static
    {
        // Primary key
        builder.addKey(ID);
        // After the primary-key index, a second index follows with PROCESS_ID as its first column
        // and PRODUCTION_DATE as its second.
        builder.createIndexFromPk();

        // Extra indexes
        builder.createIndex("IDX_WF_KPI_HISTORIC_RESULT_HEADER")
               .add(PROCESS_ID)
               .add(PRODUCTION_DATE);

        // Stringifier
        TypeStringifiers.registerStringifier(INSTANCE, new MoFieldStringifier(PRODUCTION_DATE));
    }
}
