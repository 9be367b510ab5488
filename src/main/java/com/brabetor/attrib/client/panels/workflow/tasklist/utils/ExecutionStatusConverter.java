/*
 * Table icon converter for an execution status held in a link field chosen by the caller. The icon
 * is a ColorImageIcon whose color comes from TaskExecStatusColorVisitor.getStatusColor, and the
 * text uses the description handler's stringifier for that same field, so the icon and the label
 * follow one value.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.icon.ColorImageIcon;
import com.brabetor.gui.mo.table.renderers.IconConverter;

import java.awt.Color;

import javax.swing.ImageIcon;

public class ExecutionStatusConverter implements IconConverter {

	private final MoDescriptionHandler descriptionHandler;
	private final LinkField taskExecStatusField;

	public ExecutionStatusConverter(MoDescriptionHandler descriptionHandler,LinkField taskExecStatus) {
		this.taskExecStatusField=taskExecStatus;
		this.descriptionHandler=descriptionHandler;
	}

	public ImageIcon toIcon(ManagedObject mo) {
		Color color =TaskExecStatusColorVisitor.getStatusColor(mo.get(taskExecStatusField));
		return new ColorImageIcon(color);
	}

	public MoStringifier getStringifier() {
		return descriptionHandler.getStringifier(taskExecStatusField);
	}

}
