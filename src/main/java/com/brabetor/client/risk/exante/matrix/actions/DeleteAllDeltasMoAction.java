/*
 * Action that removes every delta held by an InstrumentMatrixLinesManager in one step, with its
 * object type taken from the manager's line type.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.model.InstrumentMatrixLinesManager;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class DeleteAllDeltasMoAction extends MoAction {

	private final InstrumentMatrixLinesManager matrixLinesManager;
	
	public DeleteAllDeltasMoAction(MoSelectionHandler selectionHandler, InstrumentMatrixLinesManager matrixLinesManager, Access access) {
		super(matrixLinesManager.getLineObjectType(), selectionHandler, access);
		this.matrixLinesManager = matrixLinesManager;
		this.putValue(Action.NAME, ATRResource.getString("button.Remove"));
		this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("delete.all.deltaMos"));
		this.setEnabled(true);
	}

	
	/**
	 * Always enabled, whatever the current selection.
	 */
	protected boolean specificallyEnabled() {
		return true;
	}

	public void actionPerformed() {
		// Delegates the whole deletion to the manager; this action keeps no state of its own.
		matrixLinesManager.deleteAllDeltas();
	}


}
