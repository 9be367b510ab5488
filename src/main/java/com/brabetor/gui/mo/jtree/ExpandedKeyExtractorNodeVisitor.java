/*
 * Collects the keys of nodes whose root-to-node chain of functional keys equals one of the target
 * paths. During a walk, functionalKeyPath acts as a stack: enter pushes one entry per node (null
 * when the node has no object or no functional key), leave pops one entry, and process compares
 * the current stack against the targets. FunctionalTreeKeyManager uses it for both expanded and
 * selected keys.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;

import java.util.ArrayList;
import java.util.List;

class ExpandedKeyExtractorNodeVisitor implements HierarchyManager.NodeVisitor {


	/**
	 * Holds the mutable stack for the current walk, so one instance serves only a single walk.
	 */
	FunctionalKeyPath functionalKeyPath = new FunctionalKeyPath();
	List<Key> keysToExpand = new ArrayList<>();

	private final List<FunctionalKeyPath> functionalKeyPaths;
	private final MoSet moSet;
	private final FunctionalKeyBuilder functionalKeyBuilder;

	ExpandedKeyExtractorNodeVisitor(final List<FunctionalKeyPath> functionalKeyPaths, final MoSet moSet, final FunctionalKeyBuilder functionalKeyBuilder) {
		this.functionalKeyPaths = functionalKeyPaths;
		this.moSet = moSet;
		this.functionalKeyBuilder = functionalKeyBuilder;
	}

	@Override
	public void enter(final HierarchyManager.Node node) {
		final ManagedObject mo = moSet.findMo(node.getKey());
		// Nodes without an object in the set add a null entry, so that leave, which removes one
		// entry, keeps the path in step with the depth.
		if (mo == null) {
			functionalKeyPath.addAtEndOfTheList(null);
			return;
		}

		final FunctionalKey key = FunctionalTreeUtils.getFunctionalKey(node, functionalKeyBuilder);
		if (key == null) {
			functionalKeyPath.addAtEndOfTheList(null);
			return;
		}

		functionalKeyPath.addAtEndOfTheList(key);
	}

	@Override
	public void process(final HierarchyManager.Node node) {
		// The match is list equality, so it needs the same depth and an equal key at every level,
		// with null entries matching nulls.
		if (functionalKeyPaths.contains(functionalKeyPath)) {
			keysToExpand.add(node.getKey());
		}
	}

	@Override
	public void leave(final HierarchyManager.Node node) {
		functionalKeyPath.removeLast();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Key> getKeys() {
		return keysToExpand;
	}

}
