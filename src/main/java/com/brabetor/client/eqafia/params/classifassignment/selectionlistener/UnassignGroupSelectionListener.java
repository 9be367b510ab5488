/*
 * Keeps the unassign popup action's enabled state and label in step with group selection. For each
 * group it builds the same all-portfolios parameter key as the assign and unassign functors. It
 * then looks that key up in the MoSet to decide whether there is anything to remove. A single
 * selection needs a stored curve id on that object. A multiple selection only needs one of the
 * groups to have a parameter object at all.
 */
package com.brabetor.client.eqafia.params.classifassignment.selectionlistener;

import javax.swing.Action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class UnassignGroupSelectionListener implements MoSelectionListener {

	private final MoDescriptionHandler descriptionHandler;

	private final MoAction unassignActionPopup;

	private final MoSet treeMoSet;

	public UnassignGroupSelectionListener(MoSet treeMoSet, MoDescriptionHandler descriptionHandler,
										  MoAction unassignActionPopup){
		this.treeMoSet = treeMoSet;
		this.descriptionHandler = descriptionHandler;
		this.unassignActionPopup = unassignActionPopup;
	}

	@Override
	public void moSelected(ManagedObject groupMo) {
		updateUnassignmentDescription(groupMo);
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		if (mos == null){
			return;
		}
		// Turns true as soon as any non-null group has a parameter object, and the loop stops
		// there; the curve id itself is not checked on this path.
		boolean hasOneCurve = false;
		for (ManagedObject groupMo : mos){
			if (groupMo != null) {
				Key udGroupCurveKey = getUdGroupCurveKey(groupMo);
				ManagedObject groupCurveMo = treeMoSet.findMo(udGroupCurveKey);
				if (groupCurveMo != null){
					hasOneCurve = true;
					break;
				}
			}
		}
		enableActions(hasOneCurve);
		// The multiple-selection label is set whatever the outcome, including when the action is
		// disabled.
		updateLabels(getLabelUnassignmentMultiple());
	}

	private void updateUnassignmentDescription(ManagedObject groupMo) {
		// Starts enabled for any non-null group and is switched off below when the parameter
		// object or its curve id is missing.
		boolean enable = groupMo == null ? false : true;
		if (groupMo != null) {
			Key udGroupCurveKey = getUdGroupCurveKey(groupMo);
			ManagedObject groupCurveMo = treeMoSet.findMo(udGroupCurveKey);
			if (groupCurveMo == null
					|| groupCurveMo.get(AttrUdgroupParamType.YIELD_CURVE_ID) == null) {
				enable = false;
			}
			// The label names the group even when the action ends up disabled; for a null group
			// the label is left as it was and only the enabled state changes.
			updateLabels(getLabelUnassignment(groupMo));

		}
		enableActions(enable);
	}

	private void enableActions(boolean isEnable) {
		unassignActionPopup.setEnabled(isEnable);
	}

	private void updateLabels(String label) {
		unassignActionPopup.putValue(Action.NAME, label);
		unassignActionPopup.putValue(Action.SHORT_DESCRIPTION, label);
		unassignActionPopup.putValue(Action.LONG_DESCRIPTION, label);
	}

	/**
	 * Has to match the key built in AssignFunctor and UnassignFunctor, otherwise the lookups here
	 * would not find the objects those functors write.
	 */
	private Key getUdGroupCurveKey(ManagedObject groupMo) {
		return KeyBuilder
				.init(AttrUdgroupParamType.INSTANCE)
				.set(AttrUdgroupParamType.ATPTF_ID,
						PortfolioType.ALL_PORTFOLIOS_ID)
				.set(AttrUdgroupParamType.UD_SEGMENT_ID,
						groupMo
								.get(UdGroupType.UD_SEGMENT_ID))
				.set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID,
						groupMo.get(UdGroupType.ID))
				.getKey();
	}

	/**
	 * Produces unassign followed by the group's description, for example unassign <group>.
	 */
	private String getLabelUnassignment(ManagedObject groupMo) {
		return ATRResource.getString("unassign") + " " //$NON-NLS-1$
				+ descriptionHandler.getStringifier(UdGroupType.INSTANCE)
				.toString(groupMo, treeMoSet);
	}

	private String getLabelUnassignmentMultiple() {
		return ATRResource.getString("selectedGroups"); //$NON-NLS-1$
	}

}
