/*
 * Builds a task status icon by letting TaskStatusAnalyzer fill a ColorTaskStatusVisitor from the
 * row, then turning that visitor into an icon. The text comes from a new TaskStatusMoStringifier.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.icon.ChronometerIcon;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.TaskStatusAnalyzer;
import com.brabetor.interfaces.workflow.operations.tasklist.TaskStatusMoStringifier;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class TaskStatusIconConverter implements IconConverter {

	public TaskStatusIconConverter() {
		super();
	}

	public ImageIcon toIcon(ManagedObject mo) {
		ColorTaskStatusVisitor colorTaskStatusVisitor = new ColorTaskStatusVisitor();
		TaskStatusAnalyzer.analyse(mo, colorTaskStatusVisitor);

		return getIcon(colorTaskStatusVisitor);

	}

	public MoStringifier getStringifier() {
		return new TaskStatusMoStringifier();
	}

	/**
	 * Static, so a visitor filled elsewhere can be turned into the same icon. When there is no
	 * icon key, a ChronometerIcon in the visitor's status color is used in place of a resource
	 * icon.
	 */
	public static ImageIcon getIcon(ColorTaskStatusVisitor colorTaskStatusVisitor) {
		String iconKey = colorTaskStatusVisitor.getIconKey();
		if (iconKey == null) {
			return new ChronometerIcon(colorTaskStatusVisitor.getStatusColor());
		}
		return IconsResource.getImageIcon(iconKey);
	}
}
