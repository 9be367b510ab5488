/*
 * Opens a KPI result frame for the task and process execution that the toolbar manager last
 * provided. Whether the action can be used depends on the user's KPI_WORKFLOW right. Only the two
 * ids are kept, copied out of the objects in setTaskAndProcessExecMo, and either may be null. The
 * frame is built from whatever ids were set at the latest refresh.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.KpiResultFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenKpiFrameAction extends MoOpenFrameAction {

	private Integer taskId;

	private Integer processExecId;

	public OpenKpiFrameAction(MoAccess moAccess) {
		putValue(Action.NAME, ATRResource.getString("workflow.kpi"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("charts"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.kpi"));
		// Access is taken from the current user's KPI_WORKFLOW right, resolved with the user's
		// locale.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.KPI_WORKFLOW));

	}

	@Override
	public void actionPerformed() {
		// The ids are passed on as stored. They are still null if no selection was ever pushed or
		// if the pushed objects were null.
		ManagedObject frameMo = KpiResultFrameType.frameMo(taskId, processExecId);
		FrameManager.open(frameMo);
	}

	public void setTaskAndProcessExecMo(ManagedObject taskMo, ManagedObject processExecMo) {
		// A null task or process execution gives a null id instead of a failure, so the frame can
		// be opened with partial context.
		this.taskId = taskMo == null ? null : taskMo.get(WFTaskType.ID);
		this.processExecId = processExecMo == null ? null : processExecMo.get(WFProcessExecType.ID);

	}

}
