package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUserType;

/**
 * Execution of a workflow process for one production date, with its status, dates and validation;
 * its report headers (WFHeaderExecType) and task executions (WFTaskExecType) point to it.
 */
public class WFProcessExecType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFProcessExec").setTableName("WF_PROCESS_EXEC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Id de l'exécution du processus. */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /** Le processus exécuté. */
    public static final LinkField PROCESS_INSTANCE_ID = FieldFactory.init(builder, "processInstanceId", "PROCESS_INSTANCE_ID").setNullAllowed(false)
            .asLink(WFProcessType.INSTANCE);

    /** La date de production (date du compte-rendu) calculée à partir de la date saisie. */
    public static final DateField PRODUCTION_DATE = FieldFactory.init(builder, "productionDate", "PRODUCTION_DATE").setNullAllowed(false).asDate();

    /** La date de production saisie par l'utilisateur au lancement. */
    public static final DateField USER_PRODUCTION_DATE = FieldFactory.init(builder, "userProductionDate", "USER_PRODUCTION_DATE").setNullAllowed(true).asDate();

    /** Date et heure de démarrage de l'exécution. */
    public static final DateField STARTING_DATE = FieldFactory.init(builder, "startingDate", "STARTING_DATE").setNullAllowed(true).asDateTime();

    /** Date et heure d'exécution du processus, d'où partent les délais de démarrage des tâches. */
    public static final DateField EXECUTION_DATE = FieldFactory.init(builder, "executionDate", "EXECUTION_DATE").setNullAllowed(true).asDateTime();

    /** Date d'échéance de l'exécution ; au-delà, une exécution non terminée est en retard. */
    public static final DateField DUE_DATE = FieldFactory.init(builder, "dueDate", "DUE_DATE").setNullAllowed(true).asDate();

    /** Le statut de l'exécution. */
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "PROCESS_STATUS_ID").asLink(TProcessExecStatusType.INSTANCE);

    /** L'utilisateur ayant validé (ou annulé) l'exécution. */
    public static final LinkField VALIDATOR_ID = FieldFactory.init(builder, "validatorId", "VALIDATOR_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /** Date et heure de la validation (ou de l'annulation). */
    public static final DateField VALIDATION_DATE = FieldFactory.init(builder, "validationDate", "VALIDATION_DATE").setNullAllowed(true).asDateTime();

    /** La dernière exécution de traitement (batch) de ce processus. */
    public static final LongLinkField LAST_EXEC_ID = FieldFactory.init(builder, "lastExecId", "LAST_EXEC_ID").setNullAllowed(true)
            .asSoftLongLink(TreatmentExecType.INSTANCE);

    /** L'exécution de processus ayant déclenché celle-ci, le cas échéant. */
    public static final LinkField PARENT_EXEC_ID = FieldFactory.init(builder, "parentExecId", "PARENT_EXEC_ID").setNullAllowed(true)
            .asSoftLink(WFProcessExecType.INSTANCE);

    /** La tâche (d'un autre processus) ayant déclenché cette exécution, le cas échéant. */
    public static final LongLinkField PARENT_TASK_EXEC_ID = FieldFactory.init(builder, "parentTaskExecId", "PARENT_TASK_EXEC_ID").setNullAllowed(true)
            .asSoftLongLink(WFTaskExecType.INSTANCE);

    /** Booléen repris du processus : ses tâches peuvent être exécutées en même temps que d'autres processus. */
    public static final BooleanField PARALLEL_ALLOWED = FieldFactory.init(builder, "parallelAllowed", "PARALLEL_ALLOWED").setNullAllowed(false)
            .setDefaultValue(false).asBoolean();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Supports the lookups of the executions of a process for a production date.
        builder.createIndex("IDX_WF_PROCESS_EXEC").add(PROCESS_INSTANCE_ID).add(PRODUCTION_DATE);

        TypeStringifiers.registerStringifier(INSTANCE, new MoFieldStringifier(PRODUCTION_DATE));
    }
}
