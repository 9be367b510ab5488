/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of the workflows.
 */
package standin.server;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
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
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskMessageLevelAssociationXmlType;
import com.brabetor.metamodel.workflow.kpi.WFKpiResultType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the workflow executions that the database holds (WF_PROCESS_EXEC, WF_TASK_EXEC) through the
 * code's own core.sql layer, filtered by the operations' arguments. The workflow engine is not in the
 * code: what only it computes (relaunches, KPIs, the messages used by a task's executions) is answered
 * empty, in the form its context reads.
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
	 * dates), their task executions of the user and entity type asked, and the last treatment execution
	 * of each task.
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
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeBoolean(false);
				out.writeInt(processExecMos.size());
				out.writeInt(processExecMos.size());
				out.writeObject(new HashSet<Integer>());
				MoSerializer.serialize(out, WFProcessExecType.INSTANCE, processExecMos, true);
				MoSerializer.serialize(out, WFTaskExecType.INSTANCE, taskExecMos, true);
				MoSerializer.serialize(out, TreatmentExecType.INSTANCE, treatmentExecMos, false);
			});
		}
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
			calendarId = paramMo == null ? null : IntegerUtils.getInteger((String) paramMo.get(ATTRParamType.ATTR_VALUE));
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
