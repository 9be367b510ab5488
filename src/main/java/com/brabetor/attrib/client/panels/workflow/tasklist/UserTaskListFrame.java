/*
 * Internal frame that fills its content with a UserTaskListPanel and shows only the Close button.
 * Its modification check and commit pass straight to the panel. The frame-init entry forwards a
 * task execution id to the panel so the matching user task is selected.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class UserTaskListFrame extends ATRInternalFrame {

	private final UserTaskListPanel userTaskListPanel;

	@FrameBuilder
	public UserTaskListFrame() {
		this(TechUnitRightType.USER_TASK_LIST_WORKFLOW, ScreenCodesType.WORKFLOW_USER_TASK_LIST);
	}

	public UserTaskListFrame(ManagedObject unitRightMo, ManagedObject codeMo) {

		super(unitRightMo, codeMo);

		btCancel.setVisible(false);
		btOk.setVisible(false);
		btApply.setVisible(false);
		btClose.setVisible(true);

		// The panel gets read-only mode from the frame's right, plus the default current-date and
		// production-date-range providers.
		userTaskListPanel = new UserTaskListPanel(
				moAccess,
				isRightReadOnly,
				CurrentDateProvider.DEFAULT,
				ProductionDateRange.DEFAULT);

		getContentPane().add(userTaskListPanel, BorderLayout.CENTER);

		setTitle(ATRResource.getString("Workflow.user.task.list"));
		setFrameIcon(IconsResource.getImageIcon("todo"));

		// The frame is set to the maximum dimension as both size and preferred size before pack.
		setSize(JComponentUtils.MAX_DIMENSION);
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		pack();
	}

	@Override
	protected boolean isModified() {
		return userTaskListPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return userTaskListPanel.commit();
	}

	/**
	 * Receives the "taskExecId" frame parameter and hands it to the panel unchanged.
	 */
	@FrameInit
	public void selectUserTask(@FrameParameter("taskExecId") Long taskExecId) {
		userTaskListPanel.selectUserTask(taskExecId);
	}
}
