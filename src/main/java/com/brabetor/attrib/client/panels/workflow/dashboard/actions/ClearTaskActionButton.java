/*
 * Toolbar action that puts the selected task execution back to status 1, not started, with no
 * date. Through the extra functor it also clears the execution's REP_AUDIT_ID in the local object
 * set. ToolbarButtonsManager sets the target and the enabled state. The action disables itself
 * after firing until the next selection refresh.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard.actions;

import com.brabetor.attrib.client.panels.workflow.dashboard.DashboardTablePanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;

import javax.swing.Action;
import javax.swing.ImageIcon;

class ClearTaskActionButton extends CustomAbstractAction {

	private static final ImageIcon CLEAR_ICON = IconsResource.getImageIcon("clear.icon");

	private static final String CLEAR_TOOLTIP = ATRResource.getString("workflow.dashboard.task.clear");

	private final DashboardTablePanel dashboardTablePanel;

	private ManagedObject taskExecMoSelected;

	ClearTaskActionButton(DashboardTablePanel dashboardTablePanel) {
		this.dashboardTablePanel = dashboardTablePanel;
		putValue(Action.SMALL_ICON, CLEAR_ICON);
		putValue(Action.SHORT_DESCRIPTION, CLEAR_TOOLTIP);
		// Starts disabled. Only ToolbarButtonsManager.updateStateButtons turns it on, when the
		// selection is clearable.
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		ToolbarButtonsManager.AdditionalActionFunctor func = new ToolbarButtonsManager.AdditionalActionFunctor() {

			@Override
			public boolean process(ManagedObject selectedTaskExecMo, MoAccess moAccess, MoSet localMoSet) {
				// The audit link is cleared in the panel's local set for each processed execution.
				// Returning true reports that this extra step succeeded.
				localMoSet.update(selectedTaskExecMo.getKey(), WFTaskExecType.REP_AUDIT_ID, null);
				return true;
			}
		};
		// status 1: back to not started
		dashboardTablePanel.updateTaskExecStatusAndRedraw(1, Arrays.asList(taskExecMoSelected), null, func);
		// Disabling right away stops a second click on the same, now reset, selection before the
		// manager recomputes the state.
		setEnabled(false);
	}

	public void setTaskExecMoSelected(ManagedObject taskExecMoSelected) {
		this.taskExecMoSelected = taskExecMoSelected;
	}
}
