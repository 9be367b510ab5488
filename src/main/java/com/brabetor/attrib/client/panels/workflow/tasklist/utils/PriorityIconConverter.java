/*
 * Table icon converter for user task priority. Each row gets a new StarsIcon drawn from that row's
 * PRIORITY value, and the text comes from the description handler's stringifier for PRIORITY.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;

import javax.swing.ImageIcon;

public class PriorityIconConverter implements IconConverter {

	private final MoDescriptionHandler descriptionHandler;
	
	
	public PriorityIconConverter(final MoDescriptionHandler descriptionHandler)
	{
		this.descriptionHandler=descriptionHandler;
	}
	
	public ImageIcon toIcon(ManagedObject mo) {
		return new StarsIcon(mo);
	}
	
	public MoStringifier getStringifier() {
		return descriptionHandler.getStringifier(UserTaskType.PRIORITY);
	}
	
}
