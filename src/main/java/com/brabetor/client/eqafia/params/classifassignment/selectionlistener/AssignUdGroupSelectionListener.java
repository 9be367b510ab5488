/*
 * Refreshes the assign action when one or more groups are selected, pairing them with the curve
 * last selected. A single group gets a label naming both the curve and the group. Several groups
 * get the multi-group label. In both cases the action is enabled only when a curve is selected.
 */
package com.brabetor.client.eqafia.params.classifassignment.selectionlistener;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

public class AssignUdGroupSelectionListener extends AbstractAssignListener implements MoSelectionListener {

	private final MoAction assignActionPopup;

	public AssignUdGroupSelectionListener(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
										  MoAction assignActionPopup, MoSet treeMoSet){
		super(treeMoSet, YieldCurveType.INSTANCE, selectionHandler, descriptionHandler);
		this.assignActionPopup = assignActionPopup;
	}

	@Override
	public void moSelected(ManagedObject groupMo) {
		// getLastSelectedMo is queried twice: once for the enable check and once to build the
		// label.
		updateAssignmentDescription(groupMo, getLastSelectedMo(), assignActionPopup, getLabelAssignment(getLastSelectedMo(),groupMo));
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		if (mos == null){
			return;
		}
		// The label is the same on every pass, so the action's final enabled state follows the
		// last element of mos.
		for (ManagedObject groupMo : mos){
			updateAssignmentDescription(groupMo, getLastSelectedMo(), assignActionPopup, getLabelAssignmentMultiGroup(getLastSelectedMo()));
		}
	}
}
