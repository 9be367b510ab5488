/*
 * Removes the yield curve from each given group by clearing the curve id on that group's parameter
 * object, looked up under the same all-portfolios key the assign side builds. process does nothing
 * when read-only or given null; otherwise it unassigns each group and then selects the groups
 * again. The parameter object is deleted once AttrUdgroupParamType.isEmpty reports nothing is left
 * on it.
 */
package com.brabetor.client.eqafia.params.classifassignment.actionfunctor;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MultipleMosFunctor;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class UnassignFunctor implements MultipleMosFunctor {

	private final MoSelectionHandler treeSelectionHandler;
	private final MoSet treeMoSet;
	private final boolean rightReadOnly;
	private final HierarchyManager hierarchyManager;


	public UnassignFunctor(MoSelectionHandler treeSelectionHandler, MoSet treeMoSet,
						   boolean rightReadOnly, HierarchyManager hierarchyManager) {
		this.treeSelectionHandler = treeSelectionHandler;
		this.treeMoSet = treeMoSet;
		this.rightReadOnly = rightReadOnly;
		this.hierarchyManager = hierarchyManager;
	}

	@Override
	public void process(ManagedObject[] groupMos) {
		if (rightReadOnly) {
			return;
		}

		if (groupMos == null) {
			return;
		}

		for (ManagedObject groupMo : groupMos){
			unassigned(groupMo);
		}
		treeSelectionHandler.forceSelect(groupMos);
	}

	private void unassigned(ManagedObject groupMo) {
		Key udGroupCurveKey = KeyBuilder
				.init(AttrUdgroupParamType.INSTANCE)
				.set(AttrUdgroupParamType.ATPTF_ID,
						PortfolioType.ALL_PORTFOLIOS_ID)
				.set(AttrUdgroupParamType.UD_SEGMENT_ID,
						groupMo
								.get(UdGroupType.UD_SEGMENT_ID))
				.set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID,
						groupMo.get(UdGroupType.ID))
				.getKey();

		ManagedObject udGroupCurveMo = treeMoSet.findMo(udGroupCurveKey);

		// A group without a parameter object has nothing to clear, but its hierarchy node is still
		// notified below.
		if (udGroupCurveMo != null) {
			treeMoSet.update(udGroupCurveKey,
					AttrUdgroupParamType.YIELD_CURVE_ID,
					null);
			// Deleting only when empty keeps an object that still holds other attributes for this
			// group.
			if (AttrUdgroupParamType.isEmpty(udGroupCurveMo)) {
				treeMoSet.delete(udGroupCurveKey);
			}
		}

		// Runs for every group, assigned or not, so the tree refreshes each node that was passed
		// in.
		hierarchyManager.nodeChanged(groupMo.getKey(), false);
	}
}
