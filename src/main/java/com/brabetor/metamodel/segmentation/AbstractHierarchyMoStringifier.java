/*
 * Builds a slash-separated path string for a managed object from its position in a hierarchy.
 * Subclasses supply the node to find, the hierarchy manager and the stringifier used for each
 * node. toString hands a HierarchyPathVisitor to the manager, which collects the MOs leading to
 * the matching node, and then joins their strings.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHierarchyMoStringifier implements MoStringifier {
	
	private final boolean dumpRoot;

	protected abstract ManagedObject getNodeMoToStringify(ManagedObject mo);
	protected abstract HierarchyManager getHierarchyManager();
	protected abstract MoStringifier getNodeMoStringifier();
	
	protected AbstractHierarchyMoStringifier(boolean dumpRoot) {
		this.dumpRoot = dumpRoot;
	}
	
	@Override
	public final String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		ManagedObject nodeMo = this.getNodeMoToStringify(mo);
		// With no node to find or no hierarchy manager there is no path, so the result is an empty
		// string rather than null.
		if (nodeMo == null || this.getHierarchyManager() == null) {
			return "";
		}
		
		StringBuilder stringifiedResult = new StringBuilder();
		HierarchyPathVisitor hierarchyPathVisitor = new HierarchyPathVisitor(nodeMo);
		this.getHierarchyManager().process(hierarchyPathVisitor);
		
		// the root is skipped unless dumpRoot is set
		int count = this.dumpRoot ? 0 : -1;
		// For the path R, A, B with dumpRoot false, count starts at -1, so R is skipped, A is
		// written at 0 and B at 1 after a slash, giving "A/B"; with dumpRoot true the result is
		// "R/A/B".
		for (ManagedObject pathResultMo : hierarchyPathVisitor.getPathResultMos()) {
			if (count > 0) {
				stringifiedResult.append("/");
			}
			if (count >= 0) {
				stringifiedResult.append(this.getNodeMoStringifier().toString(pathResultMo, moSet));
			}
			count++;
		}
		return stringifiedResult.toString();
	}
	
	/**
	 * Keeps pathResultMos as a stack of the MOs entered so far; once the target is processed, the
	 * stack is frozen as the path to it.
	 */
	static class HierarchyPathVisitor implements HierarchyManager.NodeVisitor {
		
		private final List<ManagedObject> pathResultMos = new ArrayList<ManagedObject>();
		private final ManagedObject nodeMo;
		private boolean pathFound = false;
		
		HierarchyPathVisitor(ManagedObject nodeMo) {
			this.nodeMo = nodeMo;
		}
		
		List<ManagedObject> getPathResultMos() {
			return this.pathResultMos;
		}
		@Override
		public void enter(HierarchyManager.Node node) {
			if (this.pathFound) {
				return;
			}
			this.pathResultMos.add(node.getMo());
		}

		@Override
		public void process(HierarchyManager.Node node) {
			// Matches on the MO key, not on object identity, so a different instance with the same
			// key still ends the search.
			if (node.getMo().getKey().equals(nodeMo.getKey())) {
				this.pathFound = true;
			}
		}

		@Override
		public void leave(HierarchyManager.Node node) {
			if (this.pathFound) {
				return;
			}
			// Removes the MO of a branch being left before the target was found, so only its
			// ancestors stay on the stack.
			this.pathResultMos.remove(node.getMo());
		}
		
	}
	
}
