/*
 * Replaces every @workflow.processExecId in an on-success command with the process execution id
 * held by the task's data provider. It applies to every task without checking the entity type or
 * the global flag. valuateQueryWithDefaultValues puts -1 in the keyword's place instead.
 */
package com.brabetor.treatments.workflow.modifier.technical;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.Modifier;

import java.util.Date;

public class ProcessExecIdModifier implements Modifier {

	public static final String KEYWORD = "@workflow.processExecId";

	@Override
	public String getVariableName() {
		return KEYWORD;
	}

	/**
	 * Returns true without reading either argument, so any task and global task pair is accepted.
	 */
	@Override
	public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject globalTaskMo) {
		return true;
	}

	@Override
	public String modify(String onSuccessCommand, Date beginDate, Date endDate, ManagedObject frequencyMO,
			TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
		// Concatenating with an empty string turns the id into text, so 15 becomes "15".
		String processExecId = "" + dataProvider.getProcessExecId();
		return onSuccessCommand.replace(KEYWORD, processExecId);
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// Every occurrence gets -1, whatever the query contains.
		return query.replace(KEYWORD, "-1");
	}

}
