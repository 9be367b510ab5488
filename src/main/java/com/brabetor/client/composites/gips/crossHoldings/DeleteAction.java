/*
 * Deletes the cross-holding objects last selected in the selection handler from the MoSet once the
 * user confirms. The confirmation text depends on how many objects are selected. The setEnabled
 * override means a read-only right keeps the action disabled whatever value callers pass.
 */
package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

class DeleteAction extends CustomAbstractAction{
	private static final ImageIcon DELETE_ICON = IconsResource.getImageIcon("button-delete");

	
	private final boolean rightReadOnly;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final Component parent;
	
	DeleteAction(boolean rightReadOnly, MoSet moSet, MoSelectionHandler selectionHandler, Component parent) {
		super(ActionInfoBuilder	.init()
								.withLabel(ATRResource.getString("button.Remove"))
								.withIcon(DELETE_ICON)
								.get());

		this.rightReadOnly = rightReadOnly;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.parent = parent;		
		
		// Starts disabled and goes through the override below, so it stays disabled under a
		// read-only right even after a caller enables it.
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed() {
		ManagedObject[] crossHoldingMos = selectionHandler.getLastSelectedMos(GipsCrossHoldingType.INSTANCE);
		// A null selection means there is nothing to delete, and no dialog is shown.
		if (crossHoldingMos == null) {
			return;
		}
		
		String deleteMsg;
		// Exactly one object gets the singular message. Any other length gets the plural one.
		if (crossHoldingMos.length == 1) {
			deleteMsg = ATRResource.getString("gips.crossHoldings.confirmOneDelete");
		} else {
			deleteMsg = ATRResource.getString("gips.crossHoldings.confirmMoreDelete");
		}
		
		boolean response = MessageDialog.showConfirmDialog(parent,deleteMsg);
		if (!response) {
			return;
		}
		
		// Each object is removed by key through the shared MoSet, so the deletions become pending
		// changes of that set.
		for (ManagedObject shareFeesRateMo : crossHoldingMos) {
			moSet.delete(shareFeesRateMo.getKey());
		}
	}
	
	@Override
	public void setEnabled(boolean newValue) {
		// Both conditions must hold: enabled is true only when requested and the right is not
		// read-only.
		super.setEnabled(newValue && !rightReadOnly);
	}
}
