/*
 * Records expanded and selected tree nodes as functional key paths rather than as Keys. After the
 * tree changes, the same positions can be found by walking the current nodes and matching paths.
 * addKey and addSelectedKeys record paths, while getExpandedKeys and getSelectedKeys walk the
 * model with ExpandedKeyExtractorNodeVisitor. Both lists only grow, since nothing shown clears
 * them. The model is read from treeProvider on every call; when it is null, recording does nothing
 * and the getters return empty results.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class FunctionalTreeKeyManager implements TreeKeyManager {

	private final TreeProvider treeProvider;
	private final MoSet moSet;
	private final FunctionalKeyBuilder functionalKeyBuilder;

	private final List<FunctionalKeyPath> functionalKeyPaths = new ArrayList<>();
	private final List<FunctionalKeyPath> selectedFunctionalKeyPaths = new ArrayList<>();

	public FunctionalTreeKeyManager(TreeProvider treeProvider, final MoSet moSet, final FunctionalKeyBuilder functionalKeyBuilder) {
		this.treeProvider = treeProvider;
		this.moSet = moSet;
		this.functionalKeyBuilder = functionalKeyBuilder;
	}

	@Override
	public void addKey(final Key moKey) {
		FunctionalKeyPath keyPath = getFunctionalKeyPath(moKey);

		if (keyPath == null) {
			return;
		}

		functionalKeyPaths.add(keyPath);
	}

	@Override
	public List<Key> getExpandedKeys() {
		// The stored paths are resolved against the current tree, so the returned keys may differ
		// from the keys originally added.
		if (getModel() == null) {
			return new ArrayList<>();
		}

		ExpandedKeyExtractorNodeVisitor nodeVisitor = new ExpandedKeyExtractorNodeVisitor(functionalKeyPaths, this.moSet, this.functionalKeyBuilder);
		getModel().processNodes(nodeVisitor);
		return nodeVisitor.getKeys();
	}


	@Override
	public void addSelectedKeys(final Key[] moKey) {
		for (Key key : moKey) {
			FunctionalKeyPath keyPath = getFunctionalKeyPath(key);
			if (keyPath != null) {
				selectedFunctionalKeyPaths.add(keyPath);
			}
		}
	}

	@Override
	public Key[] getSelectedKeys() {
		if (getModel() == null) {
			return new Key[0];
		}
		ExpandedKeyExtractorNodeVisitor nodeVisitor = new ExpandedKeyExtractorNodeVisitor(selectedFunctionalKeyPaths, this.moSet, this.functionalKeyBuilder);
		getModel().processNodes(nodeVisitor);
		List<Key> keys = nodeVisitor.getKeys();
		return keys.toArray(new Key[keys.size()]);
	}

	/**
	 * Returns null for keys absent from moSet. Otherwise it goes through a Swing path to obtain a
	 * HierarchyManager path of Nodes.
	 */
	private HierarchyManager.TreePath getTreePath(final Key moKey) {
		if (moSet.findMo(moKey) == null) {
			return null;
		}
		TreePath path = getModel().getSwingPath(moKey);
		return getModel().getPath(path);
	}

	private DefaultMoTreeModel getModel() {
		return treeProvider.getTree().getModel();
	}

	/**
	 * Prepends the leaf's key and then each ancestor's key, giving a root-first list: root R,
	 * child A and leaf L give [k(R), k(A), k(L)]. A node without an object contributes a null
	 * entry.
	 */
	private FunctionalKeyPath getFunctionalKeyPath(final Key moKey) {
		DefaultMoTreeModel defaultTreeModel = getModel();

		if (defaultTreeModel == null) {
			return null;
		}

		FunctionalKeyPath keyPath = new FunctionalKeyPath();

		HierarchyManager.TreePath path = getTreePath(moKey);

		if (path == null) {
			return null;
		}

		keyPath.addAtStartOfTheList(FunctionalTreeUtils.getFunctionalKey(path, this.functionalKeyBuilder));

		HierarchyManager.TreePath parentPath = path.getParentPath();
		while (parentPath != null) {

			keyPath.addAtStartOfTheList(FunctionalTreeUtils.getFunctionalKey(parentPath, this.functionalKeyBuilder));

			parentPath = parentPath.getParentPath();
		}

		return keyPath;
	}

}
