/*
 * Describes the UserTask object type. The type is marked as not stored in the database and holds
 * one row of the user task list: links to the user, task, phase, process, template, process and
 * task executions, status, category and entity type, plus timing, priority and flag fields. The
 * static block makes ID the key and registers how a user task and its status field are turned into
 * text. TaskStatusAnalyzer reads OFFSET, LAST_EXEC_END_DATE and IS_CORRECTLY_FINISHED from these
 * objects.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

public class UserTaskType {
	/**
	 * Declared before every field because each FieldFactory.init call reads it during class
	 * initialisation; if it were declared lower, those calls would receive null.
	 */
	private static final ObjectTypeBuilder builder =  new ObjectTypeBuilder("UserTask").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	// fields
	public static final IntegerField ID = FieldFactory.init(builder, "id","ID").setNullAllowed(false).asInteger();
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId","USER_ID").asLink(TechUserType.INSTANCE);
	public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId","TASK_ID").asLink(WFTaskType.INSTANCE);
	public static final LinkField PHASE_ID = FieldFactory.init(builder, "phaseId","PHASE_ID").asLink(WFPhaseType.INSTANCE);
	public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId","PROCESS_ID").asLink(WFProcessType.INSTANCE);
	public static final LinkField PROCESS_TEMPLATE_ID = FieldFactory.init(builder, "processTemplateId","PROCESS_TEMPLATE_ID").asLink(WFProcessTemplateType.INSTANCE);
	public static final LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId","PROCESS_EXEC_ID").asLink(WFProcessExecType.INSTANCE);
	public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId","CATEGORY_ID").setNullAllowed(false).asLink(TTaskCategoryType.INSTANCE);
	/**
	 * A long link, matching the Long taskExecId argument of UserTaskListContext.
	 */
	public static final LongLinkField TASK_EXEC_ID = FieldFactory.init(builder, "taskExecId","TASK_EXEC_ID").asLongLink(WFTaskExecType.INSTANCE);
	/**
	 * Links to the status typology whose ids 1 to 10 TUserTaskExecStatusType.visitType dispatches
	 * on.
	 */
	public static final LinkField TASK_EXEC_STATUS = FieldFactory.init(builder, "taskExecStatusId","TASK_EXEC_STATUS_ID").asLink(TUserTaskExecStatusType.INSTANCE);
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType","ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity","ENTITY_ID").setNullAllowed(false).asInteger();
	/**
	 * TaskStatusAnalyzer reports undefined when this value is absent. A value above 0 counts as
	 * late, and for unfinished tasks a value from -23 to 0 counts as due today.
	 */
	public static final IntegerField OFFSET = FieldFactory.init(builder, "offset","OFFSET").setNullAllowed(false).asInteger();
	public static final DateField DUE_DATE = FieldFactory.init(builder, "dueDate","DUE_DATE").setNullAllowed(false).asDateTime();
	public static final IntegerField DURATION = FieldFactory.init(builder, "duration","DURATION").setNullAllowed(true).asDelayInteger();
	public static final IntegerField PRIORITY = FieldFactory.init(builder, "priority","PRIORITY").setNullAllowed(true).asInteger();
	public static final DateField PRODUCTION_DATE = FieldFactory.init(builder, "productionDate","PRODUCTION_DATE").setNullAllowed(false).asDate();
	/**
	 * Null means the task has not ended, which TaskStatusAnalyzer treats as unfinished whatever
	 * IS_CORRECTLY_FINISHED holds.
	 */
	public static final DateField LAST_EXEC_END_DATE = FieldFactory.init(builder, "lastExecEndDate","LAST_EXEC_END_DATE").setNullAllowed(true).asDateTime();
	public static final BooleanField IS_CORRECTLY_FINISHED = FieldFactory.init(builder, "isCorrectlyFinished","IS_CORRECTLY_FINISHED").asBoolean();
	public static final BooleanField IS_AGGREGATED_PORTF = FieldFactory.init(builder, "isAggregatedPortf","IS_AGGREGATED_PORTF").setDefaultValue(false).setNullAllowed(false).asBoolean();
	public static final BooleanField ALLOW_USER_DEADLINE_UPDATE = FieldFactory.init(builder, "allowUserDeadlineUpdate","ALLOW_USER_DEADLINE_UPDATE").setNullAllowed(false).setDefaultValue(true).asBoolean();
	public static final LinkField NOTE_TYPE_ID= FieldFactory.init(builder, "noteTypeId","NOTE_TYPE_ID").setNullAllowed(true).asLink(TTaskNoteTypeType.INSTANCE);	
	public static final BooleanField IS_BACKUP = FieldFactory.init(builder, "isBackup","IS_BACKUP").asBoolean();
	public static final BooleanField SELECTED = FieldFactory.init(builder, "selected","SELECTED").setDefaultValue(false).asBoolean();

	static {
		builder.addKey(ID);
		// The text of a user task is the name of its linked WFTask found in moSet. An absent user
		// task, or a task that cannot be found, gives an empty string rather than null.
		TypeStringifiers.registerStringifier(INSTANCE,(userTaskMo,moSet) -> {
			if (userTaskMo==null) return "";
			ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo,TASK_ID,moSet);
			if (taskMo==null) return "";
			return taskMo.get(WFTaskType.NAME);
		});
		FieldStringifiers.registerStringifier(TASK_EXEC_STATUS, new StatusMoStringifier(TASK_EXEC_STATUS, TASK_ID));
	}

	/**
	 * Lowest, middle and highest PRIORITY values: 0, 50 and 100.
	 */
	public static final int PRIORITY_MIN = 0;
	public static final int PRIORITY_MEDIUM = 50;
	public static final int PRIORITY_MAX = 100;	

}
