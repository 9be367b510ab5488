/*
 * Opens the KPI result frame for the selected user task. A listener on the shared selection
 * handler enables the action whenever a user task is selected and disables it when the selection
 * becomes null. The base class also receives an access check on the KPI workflow right.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.KpiResultFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class KPIAction extends MoOpenFrameAction {
	private final MoSelectionHandler selectionHandler;

	public KPIAction(MoSelectionHandler selectionHandler, MoAccess moAccess) {
		super();
		this.selectionHandler = selectionHandler;

		putValue(NAME, ATRResource.getString("workflow.kpi"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("charts"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("workflow.kpi") + "...");
		setEnabled(false);
		// The access check uses the KPI_WORKFLOW unit right in the locale of moAccess and is
		// handed to MoOpenFrameAction through changeAccess.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.KPI_WORKFLOW));

		setEnabled(false);
		selectionHandler.addListener(UserTaskType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject taskMo) {
				KPIAction.this.setEnabled(taskMo != null);
			}
		});
	}

	public void actionPerformed() {
		// Only the first of the last selected user tasks is used; an empty selection returns
		// without opening anything.
		ManagedObject[] userTaskMos = selectionHandler.getLastSelectedMos(UserTaskType.INSTANCE);
		if(userTaskMos.length == 0) {
			return;
		}
		ManagedObject userTaskMo = userTaskMos[0];
		// The frame is identified by the task id together with the process execution id of the
		// selected user task.
		ManagedObject frameMo = KpiResultFrameType.frameMo(userTaskMo.get(UserTaskType.TASK_ID), userTaskMo.get(UserTaskType.PROCESS_EXEC_ID));
		FrameManager.open(frameMo);
	}
}
