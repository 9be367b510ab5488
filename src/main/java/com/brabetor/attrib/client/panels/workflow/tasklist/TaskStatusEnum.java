/*
 * A fixed set of task status values, each pairing a localized label with an icon. Running states
 * get chronometer icons in green, orange or red, finished states get tick images, and UNDEFINED
 * gets the empty icon. Labels and icons are resolved once, when the enum class initializes.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.gui.icon.ChronometerIcon;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum TaskStatusEnum {
	ON_TRACK(ATRResource.getString("taskStatus.ontrack"), new ChronometerIcon(ColorTaskStatusVisitor.GREEN)),
	
	ON_TRACKLESS_THAN_24(ATRResource.getString("taskStatus.ontrack.24"), new ChronometerIcon(ColorTaskStatusVisitor.ORANGE)),
	
	LATE(ATRResource.getString("taskStatus.late"), new ChronometerIcon(ColorTaskStatusVisitor.RED)),
	
	FINISHED_ON_TIME(ATRResource.getString("taskStatus.finishedOnTime"), IconsResource.getImageIcon("green.tick")),
	
	FINISHED_LATE(ATRResource.getString("taskStatus.finishedLate"), IconsResource.getImageIcon("red.tick")),
	
	UNDEFINED(ATRResource.getString("taskStatus.undefined"), IconRepository.EMPTY_ICON);
	
	private final String label;
	
	private final ImageIcon icon;
	
	private TaskStatusEnum(String label, ImageIcon icon) {
		this.label = label;
		this.icon = icon;
		
	}
	

	/**
	 * Returning the localized label means combo boxes and renderers that display the value show
	 * this text, not the constant name.
	 */
	public String toString() {
		return label;
	}

	public ImageIcon getIcon() {
		return icon;
	}
}
