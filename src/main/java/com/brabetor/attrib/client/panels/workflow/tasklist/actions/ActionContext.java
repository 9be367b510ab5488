/*
 * Callbacks that ToolbarActionsFactory hands to each UserTaskAction. They give access to the
 * panel's selection, set, rights and commit, plus icon and text and a per-task enable test. They
 * also supply the statuses and end date to write, the action's own work, and whether workflows are
 * relaunched.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.Date;

import javax.swing.ImageIcon;

interface ActionContext {

	MoSelectionHandler getSelectionHandler();
	MoSet getMoSet();
	boolean isRightReadOnly();
	boolean commit();

	ImageIcon getIcon();
	String getDescription();

	boolean isEnabled(ManagedObject userTask, boolean inMultipleSelection);

	Date getNewLastExecEndDate();
	int getNewUserTaskStatus();
	int getNewTaskStatus();
	boolean run(ManagedObject[] userTasks);
	boolean shouldRelaunchWorkflows();
	void runMoOperation(MoOperationContext operationContext);
}
