/*
 * Toolbar action that marks the selected task execution as enforced, status 3, stamped with the
 * click time. It does no extra per-object work. ToolbarButtonsManager provides the target and
 * enables the action only for executions in error or warning, or ones that should not be started
 * yet. It disables itself after firing.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard.actions;

import com.brabetor.attrib.client.panels.workflow.dashboard.DashboardTablePanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;
import java.util.Date;

import javax.swing.Action;
import javax.swing.ImageIcon;

class EnforcedTaskActionButton extends CustomAbstractAction {

	private static final ImageIcon ENFORCED_ICON = IconsResource.getImageIcon("enforced");

	private static final String ENFORCED_TOOLTIP = ATRResource.getString("workflow.dashboard.task.enforced");

	private final DashboardTablePanel dashboardTablePanel;

	private ManagedObject taskExecMoSelected;

	EnforcedTaskActionButton(DashboardTablePanel dashboardTablePanel) {
		this.dashboardTablePanel = dashboardTablePanel;
		putValue(Action.SMALL_ICON, ENFORCED_ICON);
		putValue(Action.SHORT_DESCRIPTION, ENFORCED_TOOLTIP);
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// status 3: enforced
		dashboardTablePanel.updateTaskExecStatusAndRedraw(3, Arrays.asList(taskExecMoSelected), new Date(), ToolbarButtonsManager.AdditionalActionFunctor.NULL);
		// The action stays off until the next state refresh re-evaluates the selection.
		setEnabled(false);
	}

	public void setTaskExecMoSelected(ManagedObject taskExecMoSelected) {
		this.taskExecMoSelected = taskExecMoSelected;
	}

}
