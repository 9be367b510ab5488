/*
 * Maps a task execution status id to a display color. getStatusColor handles a few ids directly
 * and passes the rest to TTaskExecStatusType.visitType, whose callback on this visitor sets the
 * color field that is read back afterwards.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.client.utils.colors.TaskColors;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;

import java.awt.Color;

public class TaskExecStatusColorVisitor implements TTaskExecStatusType.TypeVisitor{

	private Color color;

	private static final Color CUSTOMISED_DARKER_GREEN=TaskColors.CUSTOMISED_DARKER_GREEN;

	private static final Color CUSTOMISED_GREEN=TaskColors.CUSTOMISED_GREEN;

	private static final Color CUSTOMISED_ORANGE=TaskColors.CUSTOMISED_ORANGE;

	private static final Color CUSTOMISED_RED=TaskColors.CUSTOMISED_RED;

	private static final Color CUSTOMISED_PURPLE=TaskColors.CUSTOMISED_PURPLE;
	
	public Color getColor() {
		return color;
	}

	public void visitError() {
		color = CUSTOMISED_RED;

	}

	public void visitWarning() {
		color = CUSTOMISED_ORANGE;

	}

	public void visitOk() {
		color = CUSTOMISED_GREEN;

	}

	public void visitBlocking() {
		color = Color.BLACK;

	}

	public void visitDoneWithWarning() {
		color = CUSTOMISED_ORANGE;

	}

	public void visitEnforced() {
		color = CUSTOMISED_DARKER_GREEN;

	}

	public void visitNotStarted() {
		color = Color.GRAY;
	}

	public void visitRunning() {
		color = Color.LIGHT_GRAY;
	}

	public void visitNothingToDo() {
		color = CUSTOMISED_DARKER_GREEN;
	}

	public static Color getStatusColor(Integer statusId) {
		// A null id gives light gray and id 10 gives purple, without visiting.
		if (statusId == null) {
			return Color.LIGHT_GRAY;
		}
		if(statusId==10) {
			return CUSTOMISED_PURPLE;
		}
		//On affiche le statut 9 comme le statut 5
		if (statusId==9) {
			statusId = 5;
		}
	    
	    // A new visitor for each call keeps the color field from leaking between calls. The color
	    // stays null unless visitType calls one of the visit methods.
	    TaskExecStatusColorVisitor visitor = new TaskExecStatusColorVisitor();

	    TTaskExecStatusType.visitType(statusId, visitor);
	    
		return visitor.getColor();		
	}

	
}
