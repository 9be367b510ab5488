/*
 * Declares the WFTask object type, table WF_TASK. A task sits at a position within a phase, runs a
 * treatment definition, and may point to a WFTaskParam row, default users, roles, deadline,
 * priority, note type and retry level. Fields are created in declaration order on the shared
 * builder. The static block then sets ID as key, NAME and CODE as naming and code fields, and CODE
 * as functional key. The translation type WFTaskLgType is attached through postInit, after the
 * rest of the setup.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TTaskRetryLevelType;
import com.brabetor.metamodel.workflow.deadlines.WFDeadlineTypeType;
import com.brabetor.metamodel.workflow.priorities.WFPriorityTypeType;
import com.brabetor.metamodel.workflow.roles.WFRoleTypeType;

public class WFTaskType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTask").setTableName("WF_TASK");
    /**
     * Assigned before the fields below. TASK_PARAM_ID triggers WFTaskParamType, whose
     * GENERATION_TASK_ID link reads this INSTANCE back while WFTaskType is still initializing.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);
    /**
     * CODE is unique and defaults to "-", so only one task can keep the default. The rest need
     * their own codes, which also serve as the functional key.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setDefaultValue("-").setAsUnique().asString(255);
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();
    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(false).asLink(TreatmentDefinitionType.INSTANCE);
    /**
     * The field names given to the builder are phase and, below, position, which differ from the
     * constant and column names.
     */
    public static final LinkField PHASE_ID = FieldFactory.init(builder, "phase", "PHASE_ID").setNullAllowed(false).asLink(WFPhaseType.INSTANCE);
    public static final IntegerField TASK_POSITION = FieldFactory.init(builder, "position", "TASK_POSITION").setNullAllowed(false).asInteger();
    public static final BooleanField IS_GLOBAL = FieldFactory.init(builder, "isGlobal", "IS_GLOBAL").asBoolean();
    public static final BooleanField IS_SYNCHRO = FieldFactory.init(builder, "isSynchro", "IS_SYNCHRO").asBoolean();
    /**
     * Forward link to the task's parameter row. It is nullable, so a task can exist without one.
     * The parameter row's own GENERATION_TASK_ID is a separate soft link back to a task.
     */
    public static final LinkField TASK_PARAM_ID = FieldFactory.init(builder, "taskParamId", "PARAM_ID").setNullAllowed(true).asLink(WFTaskParamType.INSTANCE);
    public static final BooleanField ALLOW_USER_DEADLINE_UPDATE = FieldFactory.init(builder, "allowUserDeadlineUpdate", "ALLOW_USER_DEADLINE_UPDATE").setNullAllowed(false).setDefaultValue(true).asBoolean();
    public static final LinkField DEFAULT_USER_ID = FieldFactory.init(builder, "defaultUserId", "DEFAULT_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    public static final LinkField DEFAULT_BACKUP_ID = FieldFactory.init(builder, "defaultBackupId", "DEFAULT_BACKUP_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * Both this duration and START_DELAY use asDelayInteger, unlike DEFAULT_PRIORITY, which is a
     * plain integer.
     */
    public static final IntegerField DEFAULT_EXEC_DURATION = FieldFactory.init(builder, "defaultExecDuration", "DEFAULT_EXEC_DURATION").setNullAllowed(true).asDelayInteger();
    public static final IntegerField DEFAULT_PRIORITY = FieldFactory.init(builder, "defaultPriority", "DEFAULT_PRIORITY").setNullAllowed(true).asInteger();
    public static final LinkField ROLE_ID = FieldFactory.init(builder, "roleId", "ROLE_ID").setNullAllowed(true).asLink(WFRoleTypeType.INSTANCE);
    public static final LinkField BACKUP_ROLE_ID = FieldFactory.init(builder, "backupRoleId", "BACKUP_ROLE_ID").setNullAllowed(true).asLink(WFRoleTypeType.INSTANCE);
    public static final LinkField DEADLINE_ID = FieldFactory.init(builder, "deadlineId", "DEADLINE_ID").setNullAllowed(true).asLink(WFDeadlineTypeType.INSTANCE);
    public static final LinkField PRIORITY_ID = FieldFactory.init(builder, "priorityId", "PRIORITY_ID").setNullAllowed(true).asLink(WFPriorityTypeType.INSTANCE);
    public static final IntegerField START_DELAY = FieldFactory.init(builder, "startDelay", "START_DELAY").setNullAllowed(true).asDelayInteger();
    public static final LinkField DEFAULT_NOTE_TYPE_ID = FieldFactory.init(builder, "defaultNoteTypeId", "DEFAULT_NOTE_TYPE_ID").setNullAllowed(true).asLink(TTaskNoteTypeType.INSTANCE);
    public static final BooleanField GENERATE_KPI = FieldFactory.init(builder, "generateKPI", "GENERATE_KPI").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * The default id is read from TTaskRetryLevelType.MO_RELAUNCH_FOR_WARN_AND_ERROR while this
     * class initializes, so referencing it here makes Java initialize TTaskRetryLevelType first.
     */
    public static final LinkField RETRY_LEVEL_ID = FieldFactory.init(builder, "retryLevelId", "RETRY_LEVEL_ID").setDefaultValue(TTaskRetryLevelType.MO_RELAUNCH_FOR_WARN_AND_ERROR.getId()).asSoftLink(TTaskRetryLevelType.INSTANCE);
    /**
     * The task condition and MESSAGE_LEVEL are stored as XML strings. MESSAGE_LEVEL, IS_GLOBAL and
     * IS_SYNCHRO leave nullability to the factory default.
     */
    public static final StringField TASK_CONDITION = FieldFactory.init(builder, "taskCondition", "TASK_CONDITION").setNullAllowed(true).asXml();
    public static final BooleanField IS_PASS_THROUGH = FieldFactory.init(builder, "isPassThrough", "IS_PASS_THROUGH").setNullAllowed(false).setDefaultValue(true).asBoolean();
    public static final StringField MESSAGE_LEVEL = FieldFactory.init(builder, "messageLevel", "MESSAGE_LEVEL").asXml();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);

        // createLg runs inside a lambda given to postInit rather than directly here, so when the
        // name translation to WFTaskLgType.NAME is set up depends on postInit.
        builder.postInit(() ->
            builder.createLg(WFTaskLgType.INSTANCE)
                .translateName(WFTaskLgType.NAME)
        );
    }
}
