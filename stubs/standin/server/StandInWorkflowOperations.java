/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of the workflows.
 */
package standin.server;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.interfaces.workflow.operations.ManualValidationContext;
import com.brabetor.interfaces.workflow.operations.WorkflowByProductionDateOperationContext;
import com.brabetor.interfaces.workflow.operations.tasklist.TUserTaskExecStatusType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskMessageLevelAssociationXmlType;
import com.brabetor.metamodel.workflow.kpi.WFKpiResultType;
import com.brabetor.metamodel.workflow.utils.WorkflowUtils;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Reads the workflow executions that the database holds (WF_PROCESS_EXEC, WF_HEADER_EXEC, WF_TASK_EXEC)
 * through the code's own core.sql layer, filtered by the operations' arguments. The workflow engine is not
 * in the code: what only it computes (relaunches, KPIs, the messages used by a task's executions) is
 * answered empty, in the form its context reads.
 */
public final class StandInWorkflowOperations {

	private StandInWorkflowOperations() {
	}

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.WF_USER_TASK_LIST, (data, userId) -> userTaskList(data));
		operations.put(OperationConstants.WF_MANUAL_VALIDATION, (data, userId) -> manualValidation(data));
		operations.put(OperationConstants.WF_CALENDAR_DAYS, (data, userId) -> openDays());
		operations.put(OperationConstants.WORKFLOW_BY_PRODUCTION_DATE_OPERATION, (data, userId) -> workflowsByProductionDate(data));
		operations.put(OperationConstants.WORKFLOW_KPI,
				(data, userId) -> MoSerializer.serialize(Collections.emptyList(), WFKpiResultType.INSTANCE));
		operations.put(OperationConstants.RELAUNCH_WORKFLOW_OPERATION, (data, userId) -> SerializationUtils.serializeInByteArray(new ArrayList<Long>()));
		operations.put(OperationConstants.LOAD_MESSAGE_USED_IN_TASK,
				(data, userId) -> MoSerializer.serialize(Collections.emptyList(), WFTaskMessageLevelAssociationXmlType.INSTANCE));
	}

	/**
	 * The process executions asked (one task execution's, some by id, or those of the production
	 * dates), their task executions of the user and entity type asked, the last treatment execution
	 * of each task, the entities worked on and the user tasks of the task executions.
	 */
	private static byte[] userTaskList(byte[] data) {
		UserTaskListContext.Arguments arguments = new UserTaskListContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			MoList processExecMos;
			MoList taskExecMos;
			if (arguments.getTaskExecId() != null) {
				taskExecMos = StandInRows.rows(db, WFTaskExecType.INSTANCE, Constraints.equal(WFTaskExecType.ID, arguments.getTaskExecId()));
				processExecMos = StandInRows.rows(db, WFProcessExecType.INSTANCE, Constraints.in(WFProcessExecType.ID, taskExecMos.getValues(WFTaskExecType.PROCESS_EXEC_ID)));
			} else {
				Constraint constraint;
				if (arguments.getProcessExecIds() != null && !arguments.getProcessExecIds().isEmpty()) {
					constraint = Constraints.in(WFProcessExecType.ID, arguments.getProcessExecIds());
				} else if (arguments.getProcessExecId() != null) {
					constraint = Constraints.equal(WFProcessExecType.ID, arguments.getProcessExecId());
				} else {
					constraint = productionDates(arguments.getFrom() == null ? arguments.getDate() : arguments.getFrom(),
							arguments.getTo() == null ? arguments.getDate() : arguments.getTo());
				}
				processExecMos = StandInRows.rows(db, WFProcessExecType.INSTANCE, constraint);
				taskExecMos = StandInRows.rows(db, WFTaskExecType.INSTANCE, Constraints.in(WFTaskExecType.PROCESS_EXEC_ID, processExecMos.getValues(WFProcessExecType.ID)));
				for (Iterator<ManagedObject> iterator = taskExecMos.iterator(); iterator.hasNext(); ) {
					ManagedObject taskExecMo = iterator.next();
					boolean userTask = arguments.getUserId() == null || arguments.getUserId().equals(taskExecMo.get(WFTaskExecType.DEFAULT_USER_ID))
							|| arguments.getUserId().equals(taskExecMo.get(WFTaskExecType.BACKUP_USER_ID));
					if (!userTask || (arguments.getEntityType() != null && !arguments.getEntityType().acceptTask(taskExecMo))) {
						iterator.remove();
					}
				}
			}
			MoList treatmentExecMos = StandInRows.rows(db, TreatmentExecType.INSTANCE, Constraints.in(TreatmentExecType.ID, taskExecMos.getUniqueValues(WFTaskExecType.LAST_EXEC_ID)));
			MoList userTaskMos = userTasks(db, arguments.getUserId(), processExecMos, taskExecMos);
			Map<ObjectType, MoList> entityMos = new HashMap<>();
			for (Integer entityTypeId : taskExecMos.getUniqueValues(WFTaskExecType.ENTITY_TYPE_ID)) {
				ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
				if (entityType != null && !entityType.isNotInDatabase()) {
					entityMos.put(entityType, StandInRows.rowsIn(db, entityType.getSingleKey(), taskExecMos.stream()
							.filter(mo -> entityTypeId.equals(mo.get(WFTaskExecType.ENTITY_TYPE_ID))).map(mo -> mo.get(WFTaskExecType.ENTITY_ID)).collect(Collectors.toList())));
				}
			}
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeBoolean(false);
				out.writeInt(processExecMos.size());
				out.writeInt(processExecMos.size());
				out.writeObject(new HashSet<Integer>());
				MoSerializer.serialize(out, WFProcessExecType.INSTANCE, processExecMos, true);
				MoSerializer.serialize(out, WFTaskExecType.INSTANCE, taskExecMos, true);
				MoSerializer.serialize(out, TreatmentExecType.INSTANCE, treatmentExecMos, true);
				for (Map.Entry<ObjectType, MoList> entity : entityMos.entrySet()) {
					MoSerializer.serialize(out, entity.getKey(), entity.getValue(), true);
				}
				MoSerializer.serialize(out, UserTaskType.INSTANCE, userTaskMos, false);
			});
		}
	}

	/**
	 * The user tasks that the task list and the productions show, one for each task execution: its user
	 * (the backup one, said so, where the user asked is not the default one), task, phase, process and
	 * category, its status as the user sees it (waiting for validation, start delay), its due date (the
	 * execution date plus its duration in open hours, else the due date of its process execution) and
	 * the hours gone since.
	 */
	private static MoList userTasks(Db db, Integer userId, MoList processExecMos, MoList taskExecMos) {
		MoList headerMos = StandInRows.rowsIn(db, WFHeaderExecType.ID, taskExecMos.getValues(WFTaskExecType.HEADER_ID));
		MoSet moSet = MoSetBuilder.init().addAll(processExecMos).addAll(headerMos)
				.addAll(StandInRows.rowsIn(db, WFProcessType.ID, processExecMos.getValues(WFProcessExecType.PROCESS_INSTANCE_ID)))
				.addAll(StandInRows.rowsIn(db, WFTaskExecAcceptanceLinkType.FROM_ID, headerMos.getValues(WFHeaderExecType.ID))).getMoSet();
		WorkflowUtils.OpenDays openDays = new WorkflowUtils.OpenDays(db);
		Date now = new Date();
		MoList userTaskMos = new MoList();
		for (ManagedObject taskExecMo : taskExecMos) {
			ManagedObject headerMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.HEADER_ID, moSet);
			ManagedObject processExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.PROCESS_EXEC_ID, moSet);
			ManagedObject processMo = MoLinkUtils.findTargetMo(processExecMo, WFProcessExecType.PROCESS_INSTANCE_ID, moSet);
			Integer treatmentId = headerMo.get(WFHeaderExecType.TREATMENT_ID);
			Date executionDate = processExecMo.get(WFProcessExecType.EXECUTION_DATE);
			Integer statusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
			if (WorkflowUtils.isWaitingForValidation(treatmentId, statusId)) {
				statusId = TUserTaskExecStatusType.WAITING_FOR_VALIDATION;
			} else if (WorkflowUtils.shouldNotBeStarted(taskExecMo, executionDate, now, openDays)) {
				statusId = TUserTaskExecStatusType.START_DELAY;
			}
			Date dueDate = WorkflowUtils.computeDueDate(taskExecMo, executionDate, openDays);
			dueDate = dueDate != null ? dueDate : processExecMo.get(WFProcessExecType.DUE_DATE);
			Date endDate = WorkflowUtils.getExecutionEndDate(taskExecMo, treatmentId);
			Integer defaultUserId = taskExecMo.get(WFTaskExecType.DEFAULT_USER_ID);
			boolean backup = defaultUserId == null || (userId != null && !userId.equals(defaultUserId));
			Integer categoryId = TreatmentsUtils.getCategory(treatmentId);
			userTaskMos.add(ManagedObjectBuilder.init(UserTaskType.INSTANCE)
					.set(UserTaskType.ID, userTaskMos.size())
					.set(UserTaskType.USER_ID, backup ? taskExecMo.get(WFTaskExecType.BACKUP_USER_ID) : defaultUserId)
					.set(UserTaskType.IS_BACKUP, backup)
					.set(UserTaskType.TASK_ID, headerMo.get(WFHeaderExecType.TASK_ID))
					.set(UserTaskType.PHASE_ID, headerMo.get(WFHeaderExecType.PHASE_ID))
					.set(UserTaskType.PROCESS_ID, processExecMo.get(WFProcessExecType.PROCESS_INSTANCE_ID))
					.set(UserTaskType.PROCESS_TEMPLATE_ID, processMo == null ? null : processMo.get(WFProcessType.TEMPLATE_ID))
					.set(UserTaskType.PROCESS_EXEC_ID, processExecMo.get(WFProcessExecType.ID))
					.set(UserTaskType.CATEGORY_ID, categoryId != null ? categoryId : TTaskCategoryType.UNDEFINED)
					.set(UserTaskType.TASK_EXEC_ID, taskExecMo.get(WFTaskExecType.ID))
					.set(UserTaskType.TASK_EXEC_STATUS, statusId)
					.set(UserTaskType.ENTITY_TYPE_ID, taskExecMo.get(WFTaskExecType.ENTITY_TYPE_ID))
					.set(UserTaskType.ENTITY_ID, taskExecMo.get(WFTaskExecType.ENTITY_ID))
					.set(UserTaskType.DUE_DATE, dueDate)
					.set(UserTaskType.OFFSET, dueDate == null ? null : (int) TimeUnit.MILLISECONDS.toHours(now.getTime() - dueDate.getTime()))
					.set(UserTaskType.DURATION, taskExecMo.get(WFTaskExecType.DEFAULT_EXEC_DURATION))
					.set(UserTaskType.PRIORITY, taskExecMo.get(WFTaskExecType.DEFAULT_PRIORITY))
					.set(UserTaskType.PRODUCTION_DATE, processExecMo.get(WFProcessExecType.PRODUCTION_DATE))
					.set(UserTaskType.LAST_EXEC_END_DATE, endDate)
					.set(UserTaskType.IS_CORRECTLY_FINISHED, WorkflowUtils.isCorrectlyFinished(endDate, taskExecMo, moSet))
					.set(UserTaskType.ALLOW_USER_DEADLINE_UPDATE, taskExecMo.get(WFTaskExecType.ALLOW_USER_DEADLINE_UPDATE))
					.set(UserTaskType.NOTE_TYPE_ID, taskExecMo.get(WFTaskExecType.NOTE_TYPE_ID))
					.getMo());
		}
		return userTaskMos;
	}

	/** The validation task executions given are set to OK; the answer says whether it was done. */
	private static byte[] manualValidation(byte[] data) {
		MultiValuesHashMap<Integer, Long> taskExecIdsByProcessExecId = new ManualValidationContext.Arguments(data).getValidationTaskExecIdsByProcessExecId();
		List<Long> taskExecIds = new ArrayList<>();
		for (Integer processExecId : taskExecIdsByProcessExecId.keySet()) {
			taskExecIds.addAll(taskExecIdsByProcessExecId.get(processExecId));
		}
		try (Db db = DbFactory.getDb()) {
			if (!taskExecIds.isEmpty()) {
				db.getUpdateBuilder(WFTaskExecType.INSTANCE, Constraints.in(WFTaskExecType.ID, taskExecIds))
						.update(WFTaskExecType.STATUS_ID, TTaskExecStatusType.OK)
						.update(WFTaskExecType.LAST_EXEC_END_DATE, new Date())
						.getUpdater().update();
				db.commit();
			}
		}
		return SerializationUtils.serializeInByteArray(out -> out.writeBoolean(true));
	}

	/** The open days of the calendar that the workflow calendar parameter (WF_CALENDAR) names, if any. */
	private static byte[] openDays() {
		HashSet<Date> openDays = new HashSet<>();
		Integer calendarId;
		try (Db db = DbFactory.getDb()) {
			ManagedObject paramMo = StandInRows.rows(db, ATTRParamType.INSTANCE,
					Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_WF_CALENDAR.getParamName())).getFirstOrNull();
			calendarId = paramMo == null ? null : IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
			if (calendarId != null) {
				openDays.addAll(StandInRows.rows(db, CalendarDaysType.INSTANCE, Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarId))
						.getValues(CalendarDaysType.DATE));
			}
		}
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeBoolean(calendarId != null);
			out.writeObject(openDays);
		});
	}

	/** The executions of a process between two production dates, with their task executions. */
	private static byte[] workflowsByProductionDate(byte[] data) {
		WorkflowByProductionDateOperationContext.Argument argument = new WorkflowByProductionDateOperationContext.Argument(data);
		try (Db db = DbFactory.getDb()) {
			MoList processExecMos = StandInRows.rows(db, WFProcessExecType.INSTANCE, Constraints.and(
					argument.getProcessId() == null ? null : Constraints.equal(WFProcessExecType.PROCESS_INSTANCE_ID, argument.getProcessId()),
					productionDates(argument.getFromProductionDate(), argument.getToProductionDate())));
			MoList taskExecMos = StandInRows.rows(db, WFTaskExecType.INSTANCE, Constraints.in(WFTaskExecType.PROCESS_EXEC_ID, processExecMos.getValues(WFProcessExecType.ID)));
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, WFProcessExecType.INSTANCE, processExecMos, true);
				MoSerializer.serialize(out, WFTaskExecType.INSTANCE, taskExecMos, false);
			});
		}
	}

	private static Constraint productionDates(Date from, Date to) {
		return Constraints.and(from == null ? null : Constraints.greaterThan(WFProcessExecType.PRODUCTION_DATE, from),
				to == null ? null : Constraints.lesserThan(WFProcessExecType.PRODUCTION_DATE, to));
	}

}
