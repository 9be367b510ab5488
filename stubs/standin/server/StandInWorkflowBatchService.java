/*
 * Stand-in of the application server (the client's host, which is not part of this code): the launches
 * of WorkflowBatchService, the bookkeeping of a launched workflow process in its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A launch writes the execution of the process instance (WF_PROCESS_EXEC), started, due the instance's
 * due date day number of days after the production date; for each task of its template's phases the
 * header of the execution (WF_HEADER_EXEC) and, for each entity assigned to the instance (restricted to
 * the included entity ids given, less the excluded ones), its task execution (WF_TASK_EXEC), to do, with
 * the task's default and backup users, priority, durations and note type. The workflow engine is not in
 * the code: no task runs and no KPI, relaunch or mail is made; a manual validation task, which has
 * nothing to run, waits for its validation (the status that the code reads so). Answers the id of the
 * process execution.
 */
public class StandInWorkflowBatchService {

	public long launchWorkflowProcess(int processId, Date productionDate, Date executionDate, int[] excludedEntities, int[] includedEntities, int userId)
			throws BsmApplicationException {
		return launch(equal(WFProcessType.ID, processId), productionDate, executionDate, excludedEntities, includedEntities);
	}

	public long launchWorkflowProcessWithCode(String processCode, Date productionDate, Date executionDate, int[] includedEntities, int userId)
			throws BsmApplicationException {
		return launch(equal(WFProcessType.CODE, processCode), productionDate, executionDate, new int[0], includedEntities);
	}

	private static long launch(Constraint process, Date productionDate, Date executionDate, int[] excludedEntities, int[] includedEntities)
			throws BsmApplicationException {
		try (Db db = DbFactory.getDb()) {
			ManagedObject processMo = StandInRows.rows(db, WFProcessType.INSTANCE, process).getFirstOrNull();
			if (processMo == null) {
				throw new BsmApplicationException(Message.error("msg.data_not_found"));
			}
			Set<Integer> entityIds = StandInRows.rows(db, WFProcessEntityAssocType.INSTANCE, equal(WFProcessEntityAssocType.PROCESS_ID, processMo.get(WFProcessType.ID)))
					.getUniqueValues(WFProcessEntityAssocType.ENTITY_ID);
			if (includedEntities != null && includedEntities.length > 0) {
				entityIds.retainAll(ids(includedEntities));
			}
			if (excludedEntities != null) {
				entityIds.removeAll(ids(excludedEntities));
			}
			Integer processExecId = db.getNextId(WFProcessExecType.INSTANCE, 1);
			db.insert(ManagedObjectBuilder.init(WFProcessExecType.INSTANCE)
					.set(WFProcessExecType.ID, processExecId)
					.set(WFProcessExecType.PROCESS_INSTANCE_ID, processMo.get(WFProcessType.ID))
					.set(WFProcessExecType.PRODUCTION_DATE, productionDate)
					.set(WFProcessExecType.USER_PRODUCTION_DATE, productionDate)
					.set(WFProcessExecType.STARTING_DATE, new Date())
					.set(WFProcessExecType.EXECUTION_DATE, executionDate)
					.set(WFProcessExecType.DUE_DATE, DateUtils.addDays(productionDate, processMo.get(WFProcessType.DUE_DATE_DAY_NUMBER)))
					.set(WFProcessExecType.STATUS_ID, TProcessExecStatusType.ON_GOING)
					.set(WFProcessExecType.PARALLEL_ALLOWED, processMo.get(WFProcessType.PARALLEL_ALLOWED))
					.getMo());
			MoList phaseMos = StandInRows.rows(db, WFPhaseType.INSTANCE, equal(WFPhaseType.TEMPLATE_ID, processMo.get(WFProcessType.TEMPLATE_ID)));
			for (ManagedObject taskMo : StandInRows.rowsIn(db, WFTaskType.PHASE_ID, phaseMos.getValues(WFPhaseType.ID))) {
				ManagedObject phaseMo = phaseMos.findMo(WFPhaseType.ID, taskMo.get(WFTaskType.PHASE_ID));
				Integer headerId = db.getNextId(WFHeaderExecType.INSTANCE, 1);
				db.insert(ManagedObjectBuilder.init(WFHeaderExecType.INSTANCE)
						.set(WFHeaderExecType.ID, headerId)
						.set(WFHeaderExecType.PROCESS_EXEC_ID, processExecId)
						.set(WFHeaderExecType.TASK_ID, taskMo.get(WFTaskType.ID))
						.set(WFHeaderExecType.TASK_CODE, taskMo.get(WFTaskType.CODE))
						.set(WFHeaderExecType.TASK_NAME, taskMo.get(WFTaskType.NAME))
						.set(WFHeaderExecType.TASK_POSITION, taskMo.get(WFTaskType.TASK_POSITION))
						.set(WFHeaderExecType.TASK_PARAM_ID, taskMo.get(WFTaskType.TASK_PARAM_ID))
						.set(WFHeaderExecType.TREATMENT_ID, taskMo.get(WFTaskType.TREATMENT_ID))
						.set(WFHeaderExecType.PHASE_ID, phaseMo.get(WFPhaseType.ID))
						.set(WFHeaderExecType.PHASE_POSITION, phaseMo.get(WFPhaseType.PHASE_POSITION))
						.set(WFHeaderExecType.PHASE_NAME, phaseMo.get(WFPhaseType.NAME))
						.getMo());
				boolean manualValidation = Integer.valueOf(TreatmentDefinitionType.MANUAL_VALIDATION).equals(taskMo.get(WFTaskType.TREATMENT_ID));
				for (Integer entityId : entityIds) {
					db.insert(ManagedObjectBuilder.init(WFTaskExecType.INSTANCE)
							.set(WFTaskExecType.ID, db.getNextIdLong(WFTaskExecType.INSTANCE, 1L))
							.set(WFTaskExecType.ENTITY_ID, entityId)
							.set(WFTaskExecType.ENTITY_TYPE_ID, processMo.get(WFProcessType.ENTITY_TYPE_ID))
							.set(WFTaskExecType.STATUS_ID, manualValidation ? TTaskExecStatusType.WARNING : TTaskExecStatusType.NOT_STARTED)
							.set(WFTaskExecType.HEADER_ID, headerId)
							.set(WFTaskExecType.PROCESS_EXEC_ID, processExecId)
							.set(WFTaskExecType.CALCUL_DATE, productionDate)
							.set(WFTaskExecType.ALLOW_USER_DEADLINE_UPDATE, taskMo.get(WFTaskType.ALLOW_USER_DEADLINE_UPDATE))
							.set(WFTaskExecType.DEFAULT_USER_ID, taskMo.get(WFTaskType.DEFAULT_USER_ID))
							.set(WFTaskExecType.BACKUP_USER_ID, taskMo.get(WFTaskType.DEFAULT_BACKUP_ID))
							.set(WFTaskExecType.DEFAULT_EXEC_DURATION, taskMo.get(WFTaskType.DEFAULT_EXEC_DURATION))
							.set(WFTaskExecType.DEFAULT_PRIORITY, taskMo.get(WFTaskType.DEFAULT_PRIORITY))
							.set(WFTaskExecType.START_DELAY, taskMo.get(WFTaskType.START_DELAY))
							.set(WFTaskExecType.NOTE_TYPE_ID, taskMo.get(WFTaskType.DEFAULT_NOTE_TYPE_ID))
							.set(WFTaskExecType.RETRY_LEVEL_ID, taskMo.get(WFTaskType.RETRY_LEVEL_ID))
							.getMo());
				}
			}
			db.commit();
			return processExecId;
		}
	}

	private static List<Integer> ids(int[] ids) {
		return Arrays.stream(ids).boxed().collect(Collectors.toList());
	}
}
