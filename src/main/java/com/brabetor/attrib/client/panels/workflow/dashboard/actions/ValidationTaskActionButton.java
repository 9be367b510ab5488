/*
 * Validates the selected task executions. It sets status 6 with the click time and, for each
 * execution, runs a manual validation operation on the server. ToolbarButtonsManager supplies the
 * full selection and the enabled state. The per-execution functor follows task execution to header
 * execution to process execution in the local set, then builds a process-id to task-exec-id map.
 * It runs ManualValidationContext with an error dialog attached to the panel and returns the
 * operation's success to the panel.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard.actions;

import com.brabetor.attrib.client.panels.workflow.dashboard.DashboardTablePanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.interfaces.workflow.operations.ManualValidationContext;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

class ValidationTaskActionButton extends CustomAbstractAction {

	private static final ImageIcon VALIDATE_ICON = IconsResource.getImageIcon("icon.activate");

	private static final String VALIDATE_TOOLTIP = ATRResource.getString("workflow.dashboard.task.validate");

	private final DashboardTablePanel dashboardTablePanel;

	private List<ManagedObject> selectedTaskExecMos;

	ValidationTaskActionButton(DashboardTablePanel dashboardTablePanel) {
		this.dashboardTablePanel = dashboardTablePanel;
		putValue(Action.SMALL_ICON, VALIDATE_ICON);
		putValue(Action.SHORT_DESCRIPTION, VALIDATE_TOOLTIP);
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// status 6: validated
		this.dashboardTablePanel.updateTaskExecStatusAndRedraw(6, selectedTaskExecMos, new Date(), (selectedTaskExecMo, moAccess, localMoSet) -> {
			// A new map is made for each execution, so each operation carries exactly one pair,
			// for example process exec 12 mapped to task exec 345.
			MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId = new MultiValuesHashMap<>();
			// Links are resolved within localMoSet, so the header and process executions must be
			// present in that set.
			ManagedObject headerExecMo = MoLinkUtils.findTargetMo(selectedTaskExecMo, WFTaskExecType.HEADER_ID, localMoSet);
			ManagedObject processExecMo = MoLinkUtils.findTargetMo(headerExecMo, WFHeaderExecType.PROCESS_EXEC_ID, localMoSet);
			validationTaskExecIdsByProcessExecId.add(processExecMo.get(WFProcessExecType.ID), selectedTaskExecMo.get(WFTaskExecType.ID));
			// Operation errors are reported through a dialog whose parent is the dashboard panel.
			ManualValidationContext context = new ManualValidationContext(validationTaskExecIdsByProcessExecId, new MoOperationErrorCallbackDialog(dashboardTablePanel));
			moAccess.runOperation(context);
			// Success is read from the context after the operation has run, and it tells the panel
			// whether this execution's validation went through.
			return context.isSucceed();
		});
		// The action stays off until the next selection refresh re-enables it.
		setEnabled(false);
	}

	void setSelectedTaskExecMos(List<ManagedObject> selectedTaskExecMos) {
		this.selectedTaskExecMos = selectedTaskExecMos;
	}
}
