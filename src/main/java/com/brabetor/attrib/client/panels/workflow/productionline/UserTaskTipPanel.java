/*
 * Builds the hover-tip content and a tab-separated export line for one user task in the
 * production-line view. getPanel stacks rows into a white grid: an optional due-date block, then
 * name/value rows for treatment, task, execution status and priority, then full-width rows for
 * owner, note, free note and an arrow icon that opens a second balloon with the process template,
 * process and phase links. Most label texts come from the private stringifiers, which read the
 * enclosing userTaskMo and return localized placeholders such as "nobody", "no.priority" or
 * "no.note" when a field is missing. export reuses those same stringifiers, so the tip and the
 * exported line show the same wording. Status colors and messages come from the two visitors given
 * at construction.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.StarsIcon;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskExecStatusColorVisitor;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskStatusIconConverter;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLongLinkStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.icon.ColorImageIcon;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.tip.AbstractBalloonTipMouseAdapter;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.StringifierTaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

class UserTaskTipPanel implements ExportFunctor {

	private final ManagedObject userTaskMo;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final ImageIcon userIcon;
	private final ImageIcon treatmentIcon;
	/**
	 * Both visitors are only queried here, through getStatusMessage and getStatusColor with no
	 * arguments, so the caller must pass them already set up for this task.
	 */
	private final StringifierTaskStatusVisitor stringifierTaskStatus;
	private final ColorTaskStatusVisitor colorTaskStatusVisitor;

	UserTaskTipPanel(ManagedObject userTaskMo, MoSet moSet, MoDescriptionHandler descriptionHandler, ImageIcon userIcon, ImageIcon treatmentIcon, StringifierTaskStatusVisitor stringifierTaskStatus,
		ColorTaskStatusVisitor colorTaskStatusVisitor) {
		this.userTaskMo = userTaskMo;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.userIcon = userIcon;
		this.treatmentIcon = treatmentIcon;
		this.stringifierTaskStatus = stringifierTaskStatus;
		this.colorTaskStatusVisitor = colorTaskStatusVisitor;
	}

	JPanel getPanel() {

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

		// The due-date row and the status-message row under it appear only when the task has a due
		// date; without one the tip starts directly with the treatment row.
		if (userTaskMo.get(UserTaskType.DUE_DATE) != null) {
			builder.add(createDueDateLabel(), 2).newRow().add(createDueDateStatusLabel(), 2).newRow(10);
		}

		// The first four rows pair a field name from descriptionHandler with its value label; the
		// rows added with width 2 span both columns.
		JPanel panel = builder.add(descriptionHandler.getName(TreatmentDefinitionType.INSTANCE), createTreatmentLabel()).newRow().add(descriptionHandler.getName(UserTaskType.TASK_ID), createTaskLabel())
			.newRow().add(ATRResource.getString("execution.status"), createExecStatusLabel()).newRow().add(descriptionHandler.getName(UserTaskType.PRIORITY), createPriorityLabel()).newRow().newRow(10)
			.add(createOwnerLabel(), 2).newRow().add(createNoteLabel(), 2).newRow().add(createFreeNoteLabel(), 2).newRow().add(createWorkflowDefinitionLabel(), 2).getPanel();

		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setBackground(Color.WHITE);
		return panel;
	}

	/**
	 * Gives callers the same execution-status text that createExecStatusLabel shows in the tip.
	 */
	String getStatusText() {
		MoStringifier statusStringifier = descriptionHandler.getStringifier(UserTaskType.TASK_EXEC_STATUS);
		return statusStringifier.toString(userTaskMo, moSet);
	}

	/*
	 * PANEL WITH DETAILS OF WF DEFINITION
	 */

	private JPanel createWorkflowDefinitionLabel() {
		// The detail balloon is not built here: the adapter, created with Time.MILLIS_200, calls
		// getBalloonTipBuilder, so a fresh editor factory and panel are made each time that
		// balloon is requested.
		final JLabel workflowDefinitionLabel = new JLabel(IconsResource.getImageIcon("next"));
		workflowDefinitionLabel.addMouseListener(new AbstractBalloonTipMouseAdapter(Time.MILLIS_200) {

			@Override
			protected void getBalloonTipBuilder(MouseEvent me) {

				MoSelectionHandler selectionHandler = new MoSelectionHandler();
				JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

				JPanel panel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(UserTaskType.PROCESS_TEMPLATE_ID), getLabel(editorFactory, UserTaskType.PROCESS_TEMPLATE_ID)).newRow()
					.add(descriptionHandler.getName(UserTaskType.PROCESS_ID), getLabel(editorFactory, UserTaskType.PROCESS_ID)).newRow().add(descriptionHandler.getName(UserTaskType.PHASE_ID), getLabel(editorFactory, UserTaskType.PHASE_ID))
					.newRow().getPanel();
				panel.setBackground(Color.WHITE);

				// Selecting the task in the handler shared with the editor factory ties the three
				// link labels built above to this task.
				selectionHandler.forceSelect(userTaskMo);

				// The balloon border takes the task's status color, so it matches the due-date
				// labels of the main tip.
				BalloonTipBuilder.init(workflowDefinitionLabel).withContentComponent(panel).withStyle(new RoundedBalloonStyle(3, 3, colorTaskStatusVisitor.getStatusColor(), WorkflowUtils.SAND))
					.withContentSelection().withAttachmentLocation(BalloonTip.AttachLocation.SOUTHEAST).withOrientation(BalloonTip.Orientation.LEFT_BELOW).buildAndAttachBalloon();
			}
		});

		// The right-anchored filled panel places the arrow icon at the right edge of its
		// full-width row.
		JPanel panel = GUIGridPanelBuilder.initAnchorRight().add(workflowDefinitionLabel).getFilledPanel();
		panel.setBackground(Color.WHITE);

		return panel;
	}

	/**
	 * Sets a white background so each link label blends with the white detail panel.
	 */
	private JMoLabel getLabel(JMoEditorFactory editorFactory, LinkField field) {
		JMoLabel label = editorFactory.getJMoLabel(field);
		label.setBackground(Color.WHITE);
		return label;
	}

	/*
	 * EXPORT
	 */

	@Override
	public String export() {
		// Fields are joined in a fixed order: status message, due date, priority, owner,
		// treatment, execution status, note, free note. Any consumer splitting on tabs depends on
		// this order, and a value that itself contains a tab would shift the later columns.
		MoStringifier dueDate = descriptionHandler.getStringifier(UserTaskType.DUE_DATE);
		MoStringifier priorityStringifier = new PriorityStringifier();
		MoStringifier freeNoteStringifier = new FreeNoteStringifier();
		MoStringifier noteStringifier = new NoteStringifier();
		MoStringifier treatmentStringifier = new TreatmentStringifier();
		MoStringifier ownerStringifier = new OwnerStringifier();
		MoStringifier statusStringifier = descriptionHandler.getStringifier(UserTaskType.TASK_EXEC_STATUS);

		return stringifierTaskStatus.getStatusMessage() + "\t" + dueDate.toString(userTaskMo, moSet) + "\t" + priorityStringifier.toString(userTaskMo, moSet) + "\t" + ownerStringifier.toString(userTaskMo, moSet)
			+ "\t" + treatmentStringifier.toString(userTaskMo, moSet) + "\t" + statusStringifier.toString(userTaskMo, moSet) + "\t" + noteStringifier.toString(userTaskMo, moSet) + "\t"
			+ freeNoteStringifier.toString(userTaskMo, moSet);
	}

	/*
	 * LABELS FOR TIP
	 */

	private JLabel createDueDateStatusLabel() {
		// The icon and the text color both come from the same visitor, so they always agree with
		// the due-date label above.
		JLabel label = new JLabel(stringifierTaskStatus.getStatusMessage());
		label.setIcon(TaskStatusIconConverter.getIcon(colorTaskStatusVisitor));
		label.setForeground(colorTaskStatusVisitor.getStatusColor());
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	private JLabel createDueDateLabel() {

		JLabel label = new JLabel();
		MoStringifier dueDate = descriptionHandler.getStringifier(UserTaskType.DUE_DATE);
		label.setForeground(colorTaskStatusVisitor.getStatusColor());
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		// Shows the text as "<field name> : <formatted due date>", bold, in the status color.
		label.setText(descriptionHandler.getName(UserTaskType.DUE_DATE) + " : " + dueDate.toString(userTaskMo, moSet));

		return label;
	}

	private JLabel createTreatmentLabel() {
		JLabel label = new JLabel();

		label.setText(new TreatmentStringifier().toString(userTaskMo, moSet));
		label.setIcon(treatmentIcon);

		return label;
	}

	private JLabel createTaskLabel() {
		JLabel label = new JLabel();

		// The task is reached through the TASK_ID link of the user task and formatted with the
		// workflow-task stringifier.
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moSet);
		MoStringifier taskStringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);

		taskStringifier.toString(taskMo, moSet);
		label.setText(taskStringifier.toString(taskMo, moSet));

		return label;
	}

	private JLabel createOwnerLabel() {
		JLabel label = new JLabel();

		// Italic marks a task with no assigned user; the text itself then comes from
		// OwnerStringifier as the "nobody" placeholder.
		if (userTaskMo.get(UserTaskType.USER_ID) == null) {
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
		}
		label.setIcon(userIcon);

		MoStringifier ownerStringifier = new OwnerStringifier();
		label.setText(ownerStringifier.toString(userTaskMo, moSet));

		return label;
	}

	private JLabel createNoteLabel() {
		JLabel label = new JLabel();

		if (userTaskMo.get(UserTaskType.NOTE_TYPE_ID) == null) {
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
		}
		label.setIcon(IconsResource.getImageIcon("note"));

		MoStringifier noteStringifier = new NoteStringifier();
		label.setText(noteStringifier.toString(userTaskMo, moSet));

		return label;
	}

	private JLabel createPriorityLabel() {
		JLabel label = new JLabel();

		if (userTaskMo.get(UserTaskType.PRIORITY) == null) {
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
		}
		// The stars icon is built from the user task itself, while the text falls back to the
		// "no.priority" placeholder when no priority is set.
		label.setIcon(new StarsIcon(userTaskMo));

		MoStringifier priorityStringifier = new PriorityStringifier();
		label.setText(priorityStringifier.toString(userTaskMo, moSet));

		return label;
	}

	private JLabel createFreeNoteLabel() {
		JLabel label = new JLabel();
		MoStringifier freeNoteStringifier = new FreeNoteStringifier();
		String noteName = freeNoteStringifier.toString(userTaskMo, moSet);
		// The free note is read through a link inside FreeNoteStringifier, so italics are chosen
		// by comparing the returned text with the "no.note" placeholder; a real note whose text
		// equals that placeholder is also shown in italics.
		if (StringUtils.equals(ATRResource.getString("no.note"), noteName)) {
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
		}
		label.setIcon(IconsResource.getImageIcon("free.note"));
		label.setText(noteName);
		return label;
	}

	private JLabel createExecStatusLabel() {

		JLabel label = new JLabel();
		MoStringifier statusStringifier = descriptionHandler.getStringifier(UserTaskType.TASK_EXEC_STATUS);
		String status = statusStringifier.toString(userTaskMo, moSet);

		// The color is derived directly from the stored execution-status value by the static
		// TaskExecStatusColorVisitor, not from the injected colorTaskStatusVisitor that colors the
		// due-date rows.
		Color statusColor = TaskExecStatusColorVisitor.getStatusColor(userTaskMo.get(UserTaskType.TASK_EXEC_STATUS));
		label.setText(status);
		label.setIcon(new ColorImageIcon(statusColor));
		label.setForeground(statusColor);
		label.setFont(label.getFont().deriveFont(Font.BOLD));

		return label;
	}

	/*
	 * MO STRINGIFIERS
	 */

	private class TreatmentStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Follows two links: user task to workflow task through TASK_ID, then workflow task to
			// treatment definition by building a single key from its TREATMENT_ID. The mo argument
			// is not used; the enclosing userTaskMo is always the start.
			ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moSet);

			ManagedObject treatmentDefMo = moSet.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, taskMo.get(WFTaskType.TREATMENT_ID)));
			MoStringifier stringifier = descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);
			return stringifier.toString(treatmentDefMo, moSet);
		}

	}

	private class OwnerStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

			// Returns the localized "nobody" text instead of formatting an empty user link.
			if (userTaskMo.get(UserTaskType.USER_ID) == null) {
				return ATRResource.getString("nobody");
			}

			MoStringifier stringifier = descriptionHandler.getStringifier(UserTaskType.USER_ID);
			return stringifier.toString(userTaskMo, moSet);
		}
	}

	private class PriorityStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

			// The null check reads userTaskMo while formatting uses mo; every call in this class
			// passes userTaskMo, so both refer to the same object.
			if (userTaskMo.get(UserTaskType.PRIORITY) == null) {
				return ATRResource.getString("no.priority");
			}

			return descriptionHandler.getStringifier(UserTaskType.PRIORITY).toString(mo, moSet);
		}
	}

	private class FreeNoteStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

			// The free note is stored on the task execution, so MoLongLinkStringifier follows
			// TASK_EXEC_ID and applies the FREE_NOTE stringifier of WFTaskExecType to the linked
			// object.
			MoStringifier stringifier = new MoLongLinkStringifier(UserTaskType.TASK_EXEC_ID, descriptionHandler.getStringifier(WFTaskExecType.FREE_NOTE));

			String note = stringifier.toString(userTaskMo, moSet);
			// An empty result is replaced by the "no.note" placeholder, the same text
			// createFreeNoteLabel tests to choose italics.
			if (StringUtils.isEmptyString(note)) {
				return ATRResource.getString("no.note");
			}

			return note;
		}
	}

	private class NoteStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

			// With no note type set, the "no.note" placeholder is returned rather than formatting
			// an empty link.
			if (userTaskMo.get(UserTaskType.NOTE_TYPE_ID) == null) {
				return ATRResource.getString("no.note");
			}

			MoStringifier stringifier = descriptionHandler.getStringifier(UserTaskType.NOTE_TYPE_ID);
			return stringifier.toString(userTaskMo, moSet);
		}
	}

}
