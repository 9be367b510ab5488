/*
 * Links a yield curve to every group selected in the tree. It writes the curve's id onto a
 * per-group parameter object in the shared MoSet and creates that object on first use. accept
 * reads the selected groups from the selection handler, calls assign for each one, then selects
 * them again. assign builds the parameter key from the group's segment and id under the
 * all-portfolios entry, then tells the hierarchy manager that the group node changed. The
 * read-only flag turns both methods into no-ops.
 */
package com.brabetor.client.eqafia.params.classifassignment.actionfunctor;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class AssignFunctor implements MoFunctor {

	private final MoSelectionHandler treeSelectionHandler;
	private final MoSet treeMoSet;
	private final boolean rightReadOnly;
	private final HierarchyManager hierarchyManager;

	public AssignFunctor(MoSelectionHandler treeSelectionHandler, MoSet treeMoSet,
						 boolean rightReadOnly, HierarchyManager hierarchyManager) {
		this.treeSelectionHandler = treeSelectionHandler;
		this.treeMoSet = treeMoSet;
		this.rightReadOnly = rightReadOnly;
		this.hierarchyManager = hierarchyManager;
	}

	@Override
	public void accept(ManagedObject curveMo) {
		// Returning here also skips the forceSelect call below, so a read-only view neither writes
		// nor touches the selection.
		if (rightReadOnly) {
			return;
		}

		ManagedObject[] groupMos = treeSelectionHandler.getLastSelectedMos(UdGroupType.INSTANCE);
		if (groupMos == null){
			return;
		}
		for (ManagedObject groupMo : groupMos){
			assign(curveMo, groupMo);
		}

		treeSelectionHandler.forceSelect(groupMos);
	}

	public void assign(ManagedObject curveMo, ManagedObject groupMo) {
		if (rightReadOnly) {
			return;
		}

		if (groupMo == null) {
			return;
		}

		// The portfolio part of the key is fixed to the all-portfolios id, so there is one
		// parameter object per segment and group pair; UnassignFunctor and
		// UnassignGroupSelectionListener build the same key.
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

		// Creating only when findMo returns null means a repeated assign does not create a second
		// object; an existing one keeps its other attributes and only has its curve id
		// overwritten.
		if (treeMoSet.findMo(udGroupCurveKey) == null) {
			treeMoSet.create(udGroupCurveKey);
		}
		treeMoSet.update(udGroupCurveKey, AttrUdgroupParamType.YIELD_CURVE_ID,
				curveMo.get(YieldCurveType.ID));

		// Notification goes out after the update so the group's node is refreshed with the new
		// curve already stored.
		hierarchyManager.nodeChanged(groupMo.getKey(), false);
	}
}
