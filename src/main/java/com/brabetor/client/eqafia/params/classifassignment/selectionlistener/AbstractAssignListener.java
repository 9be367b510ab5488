/*
 * Holds shared helpers for the listeners that keep the assign popup action in step with the tree
 * selection. A subclass fixes which object type is read from the selection handler. The listener
 * for curve selection asks for the selected groups, and the one for group selection asks for the
 * selected curve. Labels combine localized words from ATRResource with each object's description
 * from the MoSet. updateAssignmentDescription then applies that label to the action.
 */
package com.brabetor.client.eqafia.params.classifassignment.selectionlistener;

import javax.swing.Action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class AbstractAssignListener {

	/**
	 * Type asked of the selection handler, which is the other side of the pair: groups for the
	 * curve listener, curves for the group listener.
	 */
	private final ObjectType objectType;

	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	private final MoSet treeMoSet;

	AbstractAssignListener(MoSet treeMoSet, ObjectType objectType,
								  MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
		this.objectType = objectType;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.treeMoSet = treeMoSet;
	}

	/**
	 * Builds text of the form assign <curve> to <group>, where each object's part comes from the
	 * description stringifier registered for its type.
	 */
	String getLabelAssignment(ManagedObject curveMo, ManagedObject groupMo) {
		return ATRResource.getString("assign") + " " //$NON-NLS-1$
				+ descriptionHandler.getStringifier(YieldCurveType.INSTANCE)
				.toString(curveMo, treeMoSet) + " " //$NON-NLS-1$
				+ ATRResource.getString("to") + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ descriptionHandler.getStringifier(UdGroupType.INSTANCE)
				.toString(groupMo, treeMoSet);
	}

	/**
	 * Label for a multiple selection: it names only the curve, followed by the selectedCurves
	 * resource text.
	 */
	String getLabelAssignmentMultiGroup(ManagedObject curveMo) {
		return ATRResource.getString("assign") + " " //$NON-NLS-1$
				+ descriptionHandler.getStringifier(YieldCurveType.INSTANCE).toString(curveMo, treeMoSet) + " " //$NON-NLS-1$
				+ ATRResource.getString("selectedCurves"); //$NON-NLS-1$
	}

	/**
	 * Can return null when nothing of objectType is selected; AssignCurveSelectionListener checks
	 * for that before looping.
	 */
	ManagedObject[] getLastSelectedMos() {
		return selectionHandler.getLastSelectedMos(objectType);
	}

	ManagedObject getLastSelectedMo() {
		return selectionHandler.getLastSelectedMo(objectType);
	}

	void updateAssignmentDescription(ManagedObject groupMo, ManagedObject curveMo, MoAction assignActionPopup, String label) {
		// the action is only enabled when both a group and a curve are given
		assignActionPopup.setEnabled(groupMo != null && curveMo != null);
		// When either object is null the action is only disabled and keeps the label text it had
		// before.
		if (groupMo != null && curveMo != null) {
			assignActionPopup.putValue(Action.NAME, label);
			assignActionPopup.putValue(Action.SHORT_DESCRIPTION, label);
			assignActionPopup.putValue(Action.LONG_DESCRIPTION, label);
		}
	}
}
