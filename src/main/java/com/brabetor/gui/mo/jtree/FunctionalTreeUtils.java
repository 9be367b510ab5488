/*
 * Derives a node's functional key from its managed object: null when the node has no object,
 * otherwise whatever the builder returns (which may also be null).
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;

public class FunctionalTreeUtils {

	/**
	 * Only the last node of the path is used.
	 */
	public static FunctionalKey getFunctionalKey(HierarchyManager.TreePath path, final FunctionalKeyBuilder functionalKeyBuilder) {
		HierarchyManager.Node node = path.getLastPathComponent();
		return getFunctionalKey(node, functionalKeyBuilder);
	}

	public static FunctionalKey getFunctionalKey(final HierarchyManager.Node node, final FunctionalKeyBuilder functionalKeyBuilder) {
		ManagedObject mo = node.getMo();
		if (mo == null) {
			return null;
		}

		return functionalKeyBuilder.getFunctionalKey(mo);
	}

}
