/*
 * Builds a fixed legend panel that explains the colours and icons used in the workflow views:
 * due-date statuses, task owners and, in a production context, task progress colours. A single
 * GUIGridPanelBuilder grid is filled row by row and placed in the centre of a BorderLayout. The
 * production flag both adds the task-status section and chooses between two texts for the
 * other-user row.
 */
package com.brabetor.attrib.client.panels.workflow;

import com.brabetor.attrib.client.panels.workflow.productionline.UserIconProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.TaskStatusEnum;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpPanel extends JPanel
{

	public HelpPanel(boolean isProductionContext)
	{
		super(new BorderLayout());
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		// Only the production context shows the in-progress and finished colour swatches; the
		// finished one uses the background colour shared through WorkflowUtils.
		if (isProductionContext)
		{
			builder.insertSeparator(ATRResource.getString("task.status"))
					.add(createTaskLabel(Color.WHITE, Color.BLACK, ATRResource.getString("task.in.progress"))).newRow()
					.add(createTaskLabel(WorkflowUtils.FINISHED_BACKGROUND_COLOR, Color.GRAY, ATRResource.getString("task.finished"))).newRow();
		}
		// Each status row shows the enum's own text and icon, in a fixed order from on track to
		// finished late.
		builder.insertSeparator(ATRResource.getString("due.date.status"), 10)
				.add(createTaskStatusLabel(TaskStatusEnum.ON_TRACK)).newRow()
				.add(createTaskStatusLabel(TaskStatusEnum.ON_TRACKLESS_THAN_24)).newRow()
				.add(createTaskStatusLabel(TaskStatusEnum.LATE)).newRow()
				.add(createTaskStatusLabel(TaskStatusEnum.FINISHED_ON_TIME)).newRow()
				.add(createTaskStatusLabel(TaskStatusEnum.FINISHED_LATE)).newRow()
				.insertSeparator(ATRResource.getString("task.owner"), 10)
				.add(createUserLabel(UserIconProvider.MANAGER, ATRResource.getString("you.are.owner"))).newRow()
				.add(createUserLabel(UserIconProvider.PERSONAL, ATRResource.getString("personal.is.owner"))).newRow();
		// The same USER icon stands for another owner in production and for a backup owner
		// otherwise.
		if (isProductionContext)
		{
			builder.add(createUserLabel(UserIconProvider.USER, ATRResource.getString("other.is.owner"))).newRow();
		}
		else
		{
			builder.add(createUserLabel(UserIconProvider.USER, ATRResource.getString("backup.is.owner"))).newRow();
		}

		JPanel panel = builder.getPanel();
		add(panel, BorderLayout.CENTER);
	}

	private JLabel createUserLabel(ImageIcon icon, String text)
	{
		JLabel label = new JLabel(text);
		label.setIcon(icon);
		return label;
	}

	/**
	 * Renders a colour swatch rather than a picture: an opaque label sized to LABEL_DIMENSION.
	 */
	private JLabel createTaskLabel(Color background, Color foreground, String text)
	{
		JLabel doneTaskLabel = new JLabel(text);
		doneTaskLabel.setIcon(IconRepository.EMPTY_ICON);
		doneTaskLabel.setOpaque(true);
		doneTaskLabel.setBackground(background);
		doneTaskLabel.setForeground(foreground);
		JComponentUtils.resizeComponent(doneTaskLabel, WorkflowUtils.LABEL_DIMENSION);
		// The outer five-pixel border is painted in the panel's own background so it acts as a
		// margin around a thin black frame; the background is read when the label is built.
		doneTaskLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.getBackground(), 5), BorderFactory.createLineBorder(Color.BLACK)));
		return doneTaskLabel;
	}

	private JLabel createTaskStatusLabel(TaskStatusEnum taskStatusEnum)
	{
		final JLabel statusLabel = new JLabel(taskStatusEnum.toString());
		statusLabel.setIcon(taskStatusEnum.getIcon());
		return statusLabel;
	}
}
