/*
 * Builds the three toolbar actions of the user task list: validate, enforce and clear. Each one is
 * a UserTaskAction wrapped around an anonymous ActionContext. All three contexts extend
 * AbstractActionContext, which forwards selection, set, read-only state and commit to the panel
 * context and commit functor given to init. Each subclass supplies its own icon, text, enable
 * rule, new statuses, end date and work. Relaunching follows the AutoRelaunch passed to each
 * create method, and operations run through the panel's MoAccess.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.workflow.operations.ManualValidationContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

import javax.swing.ImageIcon;

public class ToolbarActionsFactory {
	private final MoPanelContext moPanelContext;
	private final CurrentDateProvider dateProvider;
	private final CommitFunctor commitFunctor;
	private final SecurityGroupCache securityGroupCache;
	private final Component parentComponent;

	private ToolbarActionsFactory(MoPanelContext moPanelContext, CurrentDateProvider dateProvider,
			SecurityGroupCache securityGroupCache, CommitFunctor commitFunctor, Component parentComponent) {
		this.moPanelContext = moPanelContext;
		this.dateProvider = dateProvider;
		this.commitFunctor = commitFunctor;
		this.securityGroupCache = securityGroupCache;
		this.parentComponent = parentComponent;
	}

	/**
	 * The only way to build the factory, since the constructor is private.
	 */
	public static ToolbarActionsFactory init(MoPanelContext moPanelContext, CurrentDateProvider dateProvider, SecurityGroupCache securityGroupCache, CommitFunctor commitFunctor, Component parentComponent) {
		return new ToolbarActionsFactory(moPanelContext, dateProvider, securityGroupCache, commitFunctor, parentComponent);
	}

	public UserTaskAction createValidationTaskAction(final AutoRelaunch autoRelaunch) {
		return new UserTaskAction(securityGroupCache, new AbstractActionContext() {
			@Override
			public ImageIcon getIcon() {
				return IconsResource.getImageIcon("icon.activate");
			}

			@Override
			public String getDescription() {
				return ATRResource.getString("workflow.dashboard.task.validate");
			}

			@Override
			public boolean isEnabled(ManagedObject userTaskMo, boolean inMultipleSelection) {
				ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, getMoSet());
				// Enabled only when the linked task's treatment id is 2104 and the user task's
				// TASK_EXEC_STATUS is 9; for example, treatment 2104 with status 6 leaves the
				// action disabled.
				Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);
				// Si la tâche stoppe le process et que la dernière  exécution de
				// la tâche a le statut A VALIDER, faut cliquer sur
				// VALIDATION RESULTAT
				return Utils.equals(Integer.valueOf(2104), treatmentDefId) && Utils.equals(userTaskMo.get(UserTaskType.TASK_EXEC_STATUS), Integer.valueOf(9));
			}

			@Override
			public Date getNewLastExecEndDate() {
				return dateProvider.get();
			}

			@Override
			public int getNewUserTaskStatus() {
				// After validation, both the user task and the task move to status 6, with the
				// current date as end date.
				return 6;
			}

			@Override
			public int getNewTaskStatus() {
				return 6;
			}

			@Override
			public boolean run(ManagedObject[] userTaskMos) {
				// Utilisation d'une opération pour valider la tache
				MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId = new MultiValuesHashMap<Integer, Long>();
				// Groups execution ids by process execution. Example: tasks (process 7, exec 100),
				// (7, 101) and (8, 200) give 7 → [100, 101] and 8 → [200], and all of them go in
				// one ManualValidationContext.
				for (ManagedObject userTaskMo : userTaskMos) {
					validationTaskExecIdsByProcessExecId.add(userTaskMo.get(UserTaskType.PROCESS_EXEC_ID), userTaskMo.get(UserTaskType.TASK_EXEC_ID));
				}
				ManualValidationContext context = new ManualValidationContext(validationTaskExecIdsByProcessExecId, new MoOperationErrorCallbackDialog(parentComponent));
				// A single operation covers the whole selection and reports errors in a dialog
				// over parentComponent; its success flag becomes the result of run.
				moPanelContext.getMoAccess().runOperation(context);

				return context.isSucceed();
			}

			@Override
			public boolean shouldRelaunchWorkflows() {
				return autoRelaunch.autoRelaunch();
			}

			@Override
			public void runMoOperation(MoOperationContext context) {
				moPanelContext.getMoAccess().runOperation(context);
			}
		}, parentComponent);
	}

	public UserTaskAction createEnforcedTaskAction(final AutoRelaunch autoRelaunch) {
		return new UserTaskAction(securityGroupCache, new AbstractActionContext() {
			@Override
			public ImageIcon getIcon() {
				return IconsResource.getImageIcon("enforced");
			}

			@Override
			public String getDescription() {
				return ATRResource.getString("workflow.dashboard.task.enforced");
			}

			@Override
			public boolean isEnabled(ManagedObject userTaskMo,  boolean inMultipleSelection) {
				int taskExecStatusId = userTaskMo.get(UserTaskType.TASK_EXEC_STATUS);
				// Enabled for statuses 5, 4, 10 and 9 only; status 1, for example, leaves the
				// action disabled.
				return 5 == taskExecStatusId || 4 == taskExecStatusId || 10 == taskExecStatusId || 9 == taskExecStatusId;
			}

			@Override
			public Date getNewLastExecEndDate() {
				return dateProvider.get();
			}

			@Override
			public int getNewUserTaskStatus() {
				// Enforcing moves both statuses to 3, with the current date as end date.
				return 3;
			}

			@Override
			public int getNewTaskStatus() {
				return 3;
			}

			@Override
			public boolean run(ManagedObject[] userTaskMos) {
				// Does no work of its own and always reports success.
				return true;
			}

			@Override
			public boolean shouldRelaunchWorkflows() {
				return autoRelaunch.autoRelaunch();
			}

			@Override
			public void runMoOperation(MoOperationContext context) {
				moPanelContext.getMoAccess().runOperation(context);
			}
		}, parentComponent);
	}

	public UserTaskAction createClearTaskAction(final AutoRelaunch autoRelaunch) {
		return new UserTaskAction(securityGroupCache, new AbstractActionContext() {
			@Override
			public ImageIcon getIcon() {
				return IconsResource.getImageIcon("clear.icon");
			}
			@Override
			public String getDescription() {
				return ATRResource.getString("workflow.dashboard.task.clear");
			}
			@Override
			public boolean isEnabled(ManagedObject userTaskMo, boolean inMultipleSelection) {
				int taskExecStatusId = userTaskMo.get(UserTaskType.TASK_EXEC_STATUS);
				// Enabled for every status except 1, 2 and 10; status 9 enables it, status 10 does
				// not.
				return 2 != taskExecStatusId && 1 != taskExecStatusId && 10 != taskExecStatusId;
			}
			@Override
			public Date getNewLastExecEndDate() {
				// Unlike the other two actions, this one supplies no end date: it returns null
				// instead of the current date.
				return null;
			}
			@Override
			public int getNewUserTaskStatus() {
				// Clearing moves both statuses back to 1.
				return 1;
			}
			@Override
			public int getNewTaskStatus() {
				return 1;
			}
			@Override
			public boolean run(ManagedObject[] userTaskMos) {
				for (ManagedObject userTaskMo : userTaskMos) {
					// For each selected user task, the linked WFTaskExec row in the panel's set
					// gets its REP_AUDIT_ID set to null; the method then always reports success.
					ManagedObject taskExecMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_EXEC_ID, getMoSet());
					getMoSet().update(taskExecMo.getKey(), WFTaskExecType.REP_AUDIT_ID, null);
				}
				return true;
			}
			@Override
			public boolean shouldRelaunchWorkflows() {
				return autoRelaunch.autoRelaunch();
			}
			@Override
			public void runMoOperation(MoOperationContext context) {
				moPanelContext.getMoAccess().runOperation(context);
			}
		}, parentComponent);
	}

	/**
	 * Shared base of the three contexts. It reads the panel context on every call, so the contexts
	 * follow its current selection handler, set and read-only flag.
	 */
	private abstract class AbstractActionContext implements ActionContext {
		@Override
		public MoSelectionHandler getSelectionHandler() {
			return moPanelContext.getSelectionHandler();
		}
		@Override
		public MoSet getMoSet() {
			return moPanelContext.getMoSet();
		}
		@Override
		public boolean isRightReadOnly() {
			return moPanelContext.isReadOnly();
		}
		@Override
		public boolean commit() {
			try {
				// Any exception is shown in an ExceptionDialog and the commit counts as failed, so
				// callers only ever see true or false.
				return commitFunctor.launchCommit();
			} catch (Exception e) {
				ExceptionDialog.showException(e);
			}
			return false;
		}
	}

}
