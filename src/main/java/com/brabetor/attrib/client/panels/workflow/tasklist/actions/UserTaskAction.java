/*
 * Swing action that applies a status change supplied by ActionContext to the selected user tasks
 * and to the task executions they link to, commits it, and can then relaunch the affected
 * workflows. A selection listener set up in the constructor keeps the enabled state in step with
 * the selection. actionPerformed updates rows in the context's MoSet, groups entity ids per
 * process execution, and passes those groups to a relaunch operation followed by batch launches.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.actions;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.interfaces.workflow.operations.RelaunchImpactedWorkflowsContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.awt.Component;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

class UserTaskAction extends CustomAbstractAction {

	private final SecurityGroupCache securityGroupCache;
	private final ActionContext context;
	private final Component parent;

	UserTaskAction(final SecurityGroupCache securityGroupCache, final ActionContext context, Component parent) {
		this.securityGroupCache = securityGroupCache;
		this.context= context;
		this.parent = parent;
		putValue(AbstractAction.NAME, context.getDescription());
		putValue(AbstractAction.SMALL_ICON, context.getIcon());
		putValue(AbstractAction.SHORT_DESCRIPTION, context.getDescription());
		setEnabled(false);

		context.getSelectionHandler().addListener(UserTaskType.INSTANCE, new MoSelectionListener(){

			public void moSelected(final ManagedObject usertaskmo) {
				// A single selection needs a non-null task whose process is allowed, a right that
				// is not read-only, and context.isEnabled with false.
				setEnabled(usertaskmo != null && isAllowedProcess(usertaskmo)
						&& !context.isRightReadOnly()
						&& context.isEnabled(usertaskmo, false));
			}

			public void mosSelected(ManagedObject[] usertaskmos) {
				// Every selected task must pass areEnabled. An empty array passes it, which leaves
				// only the read-only check.
				setEnabled(!context.isRightReadOnly() && areEnabled(usertaskmos));
			}

		});
	}


	public void actionPerformed() {
		ManagedObject[] mos = context.getSelectionHandler().getLastSelectedMos(UserTaskType.INSTANCE);
		// Read once before the loop so every updated user task and task execution gets the same
		// end date.
		Date lastExecEndDate = context.getNewLastExecEndDate();

		// A false result from context.run stops the action before any row is changed.
		if(!context.run(mos)){
			return;
		}

		// Groups entity ids by process execution id: tasks in processes 7, 7 and 9 give two
		// entries, 7 with two entity ids and 9 with one.
		Map<Integer,RelaunchImpactedWorkflowsContext.ToBeRelaunched> relaunchedMap = new HashMap<Integer,RelaunchImpactedWorkflowsContext.ToBeRelaunched>();
		for(ManagedObject mo:mos) {
			int newUserTaskStatus = context.getNewUserTaskStatus();
			context.getMoSet().update(mo.getKey(), UserTaskType.TASK_EXEC_STATUS, newUserTaskStatus);
			context.getMoSet().update(mo.getKey(), UserTaskType.LAST_EXEC_END_DATE, lastExecEndDate);
			// The user task's linked task execution is updated along with it and gets the same end
			// date.
			ManagedObject task = MoLinkUtils.findTargetMo(mo, UserTaskType.TASK_EXEC_ID, context.getMoSet());
			int newTaskStatus = context.getNewTaskStatus();
			context.getMoSet().update(task.getKey(), WFTaskExecType.STATUS_ID, newTaskStatus);
			context.getMoSet().update(task.getKey(), WFTaskExecType.LAST_EXEC_END_DATE, lastExecEndDate);

			Integer processExecId = mo.get(UserTaskType.PROCESS_EXEC_ID);
			RelaunchImpactedWorkflowsContext.ToBeRelaunched relaunched = getOrCreateRelaunched(relaunchedMap, processExecId);
			relaunched.addEntityId(mo.get(UserTaskType.ENTITY_ID));
		}

		setEnabled(false);

		context.commit();

		if(context.shouldRelaunchWorkflows()) {
			relaunchImpactedWorkflows(relaunchedMap.values());
		}
	}

	/**
	 * Follows the PROCESS_ID link in the context's MoSet and checks that process's id against the
	 * security group cache.
	 */
	private boolean isAllowedProcess(final ManagedObject mo){
		ManagedObject processMo = MoLinkUtils.findTargetMo(mo, UserTaskType.PROCESS_ID, context.getMoSet());
		return securityGroupCache.isAssociated(WFProcessType.INSTANCE, processMo.get(WFProcessType.ID));
	}


	/**
	 * Runs the relaunch through the context with an error dialog parented to this action's
	 * component, then starts batches for the execution ids it reports. A null list launches
	 * nothing.
	 */
	private void relaunchImpactedWorkflows(Collection<RelaunchImpactedWorkflowsContext.ToBeRelaunched> toBeRelaunched) {
		RelaunchImpactedWorkflowsContext workflowsContext = new RelaunchImpactedWorkflowsContext(
				toBeRelaunched, new MoOperationErrorCallbackDialog(parent));
		context.runMoOperation(workflowsContext);
		// On lance les batchs pour les workflow:
		List<Long> execIds = workflowsContext.getExecIds();
		if (execIds != null) {
			BatchLauncher batchWrapper = BatchLauncher.getInstance();
			batchWrapper.launchProcesses(execIds);
		}
	}

	private RelaunchImpactedWorkflowsContext.ToBeRelaunched getOrCreateRelaunched(Map<Integer,RelaunchImpactedWorkflowsContext.ToBeRelaunched> relaunchedMap,
																														 Integer processExecId) {
		RelaunchImpactedWorkflowsContext.ToBeRelaunched toBeRelaunched = relaunchedMap.get(processExecId);
		if(toBeRelaunched==null) {
			toBeRelaunched = new RelaunchImpactedWorkflowsContext.ToBeRelaunched(processExecId);
			relaunchedMap.put(processExecId, toBeRelaunched);
		}
		return toBeRelaunched;
	}

	/**
	 * Stops at the first task that fails, and passes true to context.isEnabled where a single
	 * selection passes false.
	 */
	private boolean areEnabled(ManagedObject... mos){
		for (ManagedObject mo : mos) {
			if(!context.isEnabled(mo, true) || !isAllowedProcess(mo)){
				return false;
			}
		}
		return true;
	}
}
