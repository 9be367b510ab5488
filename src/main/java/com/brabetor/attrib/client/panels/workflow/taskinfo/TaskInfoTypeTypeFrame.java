/*
 * Provides an internal frame that hosts the category panel for one task information type, together
 * with a builder that the menu framework uses to open it. The builder has one factory per type,
 * and its context key adds the enum constant to the class name, so each of the three types gets
 * its own context. The frame shows only Apply and Cancel, and it passes isModified and commit
 * straight on to the panel.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class TaskInfoTypeTypeFrame extends ATRInternalFrame {

	private final TaskInfoTypePanel taskInfoTypePanel;
	public static class Builder implements FrameBuilder {
		private final TaskInfoType taskInfoType;
		
		public Builder(TaskInfoType taskInfoType) {
			this.taskInfoType = taskInfoType;
		}

		public static Builder deadline() {
			return new Builder(TaskInfoType.DEADLINE);
		}
		
		public static Builder role() {
			return new Builder(TaskInfoType.ROLE);
		}
		
		public static Builder priority() {
			return new Builder(TaskInfoType.PRIORITY);
		}

		/**
		 * The context and action listener are ignored; only the rights and screen code objects and
		 * the chosen type reach the frame.
		 */
		public JInternalFrame create(ManagedObject unitRightMo, ManagedObject screenCodeMo, Context context,
				ActionListener actionListener) throws Exception {
			return new TaskInfoTypeTypeFrame(unitRightMo, screenCodeMo, taskInfoType);
		}

		public Context getContext() {
			return new SimpleContext(TaskInfoTypeTypeFrame.class.getName() + taskInfoType);
		}

		/**
		 * Intentionally empty: an already open frame is not updated.
		 */
		public void updatePreviouslyOpened(JInternalFrame frame) {
		}

	}

	private TaskInfoTypeTypeFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo, TaskInfoType taskInfoType) {
		super(unitRightMo, screenCodeMo);
		getBtApply().setVisible(true);
		getBtCancel().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		setTitle(moAccess.getDescriptionHandler().getName(taskInfoType.getObjectType()));
		// moAccess and isRightReadOnly are inherited fields, so the panel reads data and follows
		// rights exactly as the frame does.
		taskInfoTypePanel = new TaskInfoTypePanel(moAccess, taskInfoType, isRightReadOnly);
		getContentPane().add(taskInfoTypePanel, BorderLayout.CENTER);
		pack();
		// pack runs before these sizes are set, so the size it computes is based on the panel's
		// own preferred size.
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	protected boolean isModified() {
		return taskInfoTypePanel.isModified();
	}

	protected boolean commit() {
		return taskInfoTypePanel.commit();
	}

}
