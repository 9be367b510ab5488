/*
 * Replaces every @workflow.taskExecId in an on-success command with the ID field of the task
 * execution object supplied by the data provider. It applies to every task without checking the
 * entity type or the global flag. valuateQueryWithDefaultValues puts -1 in the keyword's place
 * instead.
 */
package com.brabetor.treatments.workflow.modifier.technical;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.Modifier;

import java.util.Date;

public class TaskExecIdModifier implements Modifier {

	public static final String KEYWORD = "@workflow.taskExecId";

	@Override
	public String getVariableName() {
		return KEYWORD;
	}

	@Override
	public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject globalTaskMo) {
		// Returns true without reading either argument, so any task and global task pair is
		// accepted.
		return true;
	}

	@Override
	public String modify(String onSuccessCommand, Date beginDate, Date endDate, ManagedObject frequencyMO,
			TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
		// The id is read from the task execution managed object; the concatenation makes 9 into
		// "9".
		String taskExecId = "" + dataProvider.getTaskExec().get(WFTaskExecType.ID);
		return onSuccessCommand.replace(KEYWORD, taskExecId);
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// Every occurrence gets -1, whatever the query contains.
		return query.replace(KEYWORD, "-1");
	}

}
