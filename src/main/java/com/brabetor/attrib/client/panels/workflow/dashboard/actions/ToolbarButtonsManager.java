/*
 * Creates the dashboard's task-execution toolbar actions and keeps their enabled state in line
 * with the selection. Each create method builds one action and keeps a reference to it.
 * updateStateButtons then pushes the current selection into every action created so far and
 * computes each enabled state. That state depends on the read-only right, the process execution
 * status and the task execution status. Actions never created are skipped. Status actions call
 * back into DashboardTablePanel with an AdditionalActionFunctor that carries any extra
 * per-execution work.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard.actions;

import com.brabetor.attrib.client.panels.workflow.dashboard.DashboardTablePanel;
import com.brabetor.attrib.client.panels.workflow.dashboard.DashboardUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BusinessDaysUtils;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.utils.WorkflowUtils;

import java.util.Date;
import java.util.List;

public class ToolbarButtonsManager {

	/**
	 * When true, the validate, enforce and clear actions are never enabled.
	 */
	private final boolean rightReadOnly;

	private final CurrentDateProvider dateProvider;

	private final BusinessDaysUtils.CalendarDays calendarDays;

	private final MoSet moSet;

	private ValidationTaskActionButton validationTaskActionButton;

	private EnforcedTaskActionButton enforcedTaskActionButton;

	private ClearTaskActionButton clearTaskActionButton;

	private OpenKpiFrameAction openKpiFrameAction;

	public ToolbarButtonsManager(boolean rightReadOnly, CurrentDateProvider dateProvider, BusinessDaysUtils.CalendarDays calendarDays, MoSet moSet) {
		this.rightReadOnly = rightReadOnly;
		this.dateProvider = dateProvider;
		this.calendarDays = calendarDays;
		this.moSet = moSet;
	}

	/**
	 * Calling a create method again replaces the kept reference, so only the newest instance gets
	 * state updates.
	 */
	public CustomAbstractAction createValidateTaskAction(DashboardTablePanel dashboardTablePanel) {
		this.validationTaskActionButton = new ValidationTaskActionButton(dashboardTablePanel);
		return this.validationTaskActionButton;
	}

	public CustomAbstractAction createEnforcedTaskAction(DashboardTablePanel dashboardTablePanel) {
		this.enforcedTaskActionButton = new EnforcedTaskActionButton(dashboardTablePanel);
		return this.enforcedTaskActionButton;
	}

	public CustomAbstractAction createClearTaskAction(DashboardTablePanel dashboardTablePanel) {
		this.clearTaskActionButton = new ClearTaskActionButton(dashboardTablePanel);
		return this.clearTaskActionButton;
	}

	public OpenKpiFrameAction createOpenKpiFrameAction(MoAccess moAccess) {
		this.openKpiFrameAction = new OpenKpiFrameAction(moAccess);
		return this.openKpiFrameAction;
	}

	public void updateStateButtons(List<ManagedObject> taskExecMos, ManagedObject treatmentExecMo, ManagedObject processExecMo, ManagedObject taskMo, boolean isRootWaitingForValidation) {

		// Once the process has reached validation, the validate, enforce and clear actions are all
		// disabled, whatever the task state.
		boolean isValidationReached = processIsInValidationReached(processExecMo);

		// Enforce and clear act on the first selected execution only, while validation receives
		// the whole list. When the root is waiting for validation, this stays null, so enforce and
		// clear are disabled and only validation can be enabled.
		ManagedObject taskExecMo = null;
		if (!isRootWaitingForValidation && taskExecMos != null && !taskExecMos.isEmpty()) {
			taskExecMo = taskExecMos.get(0);
		}
		if (validationTaskActionButton != null) {
			validationTaskActionButton.setSelectedTaskExecMos(taskExecMos);
			// Example: not read-only, root not waiting, a validable treatment and process status 2
			// give an enabled action. The same case with process status 4 gives a disabled one.
			validationTaskActionButton.setEnabled(!rightReadOnly && (isRootWaitingForValidation || DashboardUtils.treatmentIsValidable(taskExecMo, treatmentExecMo)) && !isValidationReached);
		}
		if (enforcedTaskActionButton != null) {
			enforcedTaskActionButton.setTaskExecMoSelected(taskExecMo);
			enforcedTaskActionButton.setEnabled(!rightReadOnly && treatmentIsEnforceable(taskExecMo) && !isValidationReached);
		}
		if (clearTaskActionButton != null) {
			clearTaskActionButton.setTaskExecMoSelected(taskExecMo);
			clearTaskActionButton.setEnabled(!rightReadOnly && treatmentIsClearable(taskExecMo) && !isValidationReached);
		}
		if (openKpiFrameAction != null) {
			// The KPI action's enabled state is not changed here, only its task and process
			// context.
			openKpiFrameAction.setTaskAndProcessExecMo(taskMo, processExecMo);
		}
	}

	private boolean processIsInValidationReached(ManagedObject processExecMo) {
		// Without a process execution, validation is treated as not reached.
		if (processExecMo == null) {
			return false;
		}
		int statusId = processExecMo.get(WFProcessExecType.STATUS_ID);
		// process statuses 3, 4 and 5 mean the validation stage has been reached
		return 3 == statusId || 4 == statusId || 5 == statusId;
	}

	private boolean treatmentIsClearable(ManagedObject taskExecMo) {
		// Clearable means any status other than 1 or 2, for example 3 (enforced) or 6 (validated).
		return taskExecMo != null && !taskExecIsInRunningOrNotStarted(taskExecMo);
	}

	private boolean treatmentIsEnforceable(ManagedObject taskExecMo) {
		// This is the same not-started rule the column renderer paints purple, so purple cells
		// together with error or warning cells are the enforceable ones.
		Date processExecutionDate = DashboardUtils.getProcessExecutionDate(taskExecMo, moSet);
		return taskExecMo != null && (DashboardUtils.taskExecIsInErrorOrWarning(taskExecMo) || WorkflowUtils.shouldNotBeStarted(taskExecMo, processExecutionDate, dateProvider.get(), calendarDays));
	}

	private boolean taskExecIsInRunningOrNotStarted(ManagedObject taskExecMo) {
		int taskExecStatusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
		// 2: running, 1: not started
		return 2 == taskExecStatusId || 1 == taskExecStatusId;
	}

	/**
	 * Extra work that the panel runs for each selected execution while updating statuses. It gets
	 * the connection and the panel's local object set, and the boolean reports whether the step
	 * succeeded.
	 */
	public interface AdditionalActionFunctor {

		/**
		 * Shared no-op for actions that need no extra step. It always reports success.
		 */
		AdditionalActionFunctor NULL = new AdditionalActionFunctor() {

			@Override
			public boolean process(ManagedObject selectedTaskExecMo, MoAccess moAccess, MoSet localMoSet) {
				return true;
			}
		};

		boolean process(ManagedObject selectedTaskExecMo, MoAccess moAccess, MoSet localMoSet);
	}
}
