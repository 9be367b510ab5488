/*
 * Refreshes the assign action when a curve is selected by pairing that curve with the groups last
 * selected in the tree. With no selected groups the action is disabled. Multiple-object selection
 * events are ignored.
 */
package com.brabetor.client.eqafia.params.classifassignment.selectionlistener;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class AssignCurveSelectionListener extends AbstractAssignListener implements MoSelectionListener {

	private final  MoAction assignActionPopup;

	public AssignCurveSelectionListener(MoSet treeMoSet, MoDescriptionHandler descriptionHandler,
										MoSelectionHandler treeSelectionHandler, MoAction assignActionPopup){
		super(treeMoSet, UdGroupType.INSTANCE, treeSelectionHandler, descriptionHandler);
		this.assignActionPopup = assignActionPopup;
	}

	@Override
	public void moSelected(ManagedObject curveMo) {
		ManagedObject[] lastSelectedMos = getLastSelectedMos();
		if (lastSelectedMos == null){
			updateAssignmentDescription(null, null,  assignActionPopup, ""); //$NON-NLS-1$
			return;
		}
		// Each pass sets the enabled state and label again, so after the loop the action carries
		// the values for the last group in the array; an empty array leaves the action unchanged.
		for (ManagedObject lastSelectedMo : lastSelectedMos){
			updateAssignmentDescription(lastSelectedMo, curveMo,  assignActionPopup, getLabelAssignment(curveMo, lastSelectedMo));
		}
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		// nothing to do
	}
}
