/*
 * Decides whether a composition index may be assigned to a group in a hierarchy. The check looks
 * at every ancestor of the group and, only if none of them holds one of the given composition
 * indexes, at every descendant. A single flag is shared across these calls; it starts true and can
 * only be cleared.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Node;
import com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.List;

class CompoIndexAssignmentCheck {
	
	private final HierarchyManager hierarchyManager;
	private final AssocProvider assocProvider;
	private final List<Integer> compoIndexIds;
	/**
	 * Never reset to true, so an instance gives a reliable answer for a single process call only.
	 */
	private boolean canAssignCompoIndex = true;
	
	public static CompoIndexAssignmentCheck init(HierarchyManager hierarchyManager, AssocProvider assocProvider, List<Integer> compoIndexIds) {
		return new CompoIndexAssignmentCheck(hierarchyManager, assocProvider, compoIndexIds);
	}
	
	private CompoIndexAssignmentCheck(HierarchyManager hierarchyManager, AssocProvider assocProvider, List<Integer> compoIndexIds) {
		this.hierarchyManager = hierarchyManager;
		this.assocProvider = assocProvider;
		this.compoIndexIds = compoIndexIds;
	}
	
	/**
	 * The group itself is never checked, only its ancestors and descendants.
	 */
	public boolean process(ManagedObject udGroupMo) {
		TreePath path = this.hierarchyManager.findPath(udGroupMo.getKey());
		Node currentNode = path.getLastPathComponent();
		// Ancestors are checked first, and the descendant walk runs only if they leave the flag
		// set.
		checkParents(currentNode);
		
		/*
		 * if compo index can be assigned to parent node, then check if children
		 * are already assigned to compo index
		 */
		if (this.canAssignCompoIndex) {
			checkChildren(currentNode);
		}
		return this.canAssignCompoIndex;
	}
	
	private void checkParents(Node node) {
		Node parentNode = node.getParent();
		// reached root node
		if (parentNode == null) {
			return;
		}
		checkIfNodeHasCompoIndex(parentNode);
		// stop once the hierarchy root has been checked
		if (Utils.equals(parentNode.getKey(), this.hierarchyManager.getRoot().getKey())) {
			return;
		}
		checkParents(parentNode);
	}
	
	/**
	 * A recursive depth-first walk over every descendant. It does not stop early once the flag has
	 * been cleared.
	 */
	private void checkChildren(Node node) {
		int childrenCount = node.getChildrenCount();
		for (int i = 0 ; i < childrenCount ; i++) {
			Node childNode = node.getChild(i);
			checkIfNodeHasCompoIndex(childNode);
			checkChildren(childNode);
		}
	}
	
	private void checkIfNodeHasCompoIndex(Node node) {
		ManagedObject udGroupMo = node.getMo();
		Integer indexId = this.assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID));
		// A group counts only when its associated index is one of the composition indexes; no
		// association, or another index, leaves the flag unchanged.
		if (indexId != null && this.compoIndexIds.contains(indexId)) {
			this.canAssignCompoIndex = false;
		}
	}

}
