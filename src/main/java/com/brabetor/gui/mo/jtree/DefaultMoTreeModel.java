/*
 * Adapts the HierarchyManager node tree to a Swing TreeModel. It registers as a listener and
 * installs its path factory, so hierarchy inserts, removals and changes are re-fired as Swing tree
 * events. Once a filter is set, filterEnabled stays true, since nothing shown clears it. From then
 * on every child count, child lookup and index counts only visible children, so Swing indexes are
 * positions among visible siblings, not raw positions. Nodes compute their own visibility through
 * DefaultNode.applyFilter, and the model reapplies the filter to inserted or changed nodes before
 * firing events, so those events see current visibility.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.hierarchy.DefaultNode;
import com.brabetor.core.mo.hierarchy.DefaultNode.FilterType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Listener;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Node;
import com.brabetor.core.mo.hierarchy.HierarchyManager.NodeVisitor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.tree.AbstractTreeModel;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

public class DefaultMoTreeModel extends AbstractTreeModel implements Listener {

	private final HierarchyManager hierarchyManager;
	private final SwingTreePathFactory pathFactory;

	private MoFilter filter = MoFilter.ALL;
	private boolean filterEnabled = false;
	private FilterType filterType = FilterType.ALL_NODES;

	/**
	 * Installing pathFactory into the manager lets the manager's paths later be turned into Swing
	 * paths by getSwingPath.
	 */
	public DefaultMoTreeModel(final HierarchyManager hierarchyManager) {
		this.hierarchyManager = hierarchyManager;
		this.hierarchyManager.addListener(this);
		this.pathFactory = new SwingTreePathFactory();

		this.hierarchyManager.setPathFactory(this.pathFactory);
	}

	@Override
	public Object getRoot() {
		return hierarchyManager.getRoot();
	}

	public void refreshHierarchy() {
		this.hierarchyManager.reset();
	}

	public void setFilter(MoFilter filter) {
		setFilter(filter, FilterType.ALL_NODES);
	}

	/**
	 * The filter is applied from the root down, then a full structure change is fired, because
	 * visibility may have changed anywhere in the tree. The root is assumed to be a DefaultNode.
	 */
	public void setFilter(MoFilter filter, FilterType filterType) {
		this.filterEnabled = true;
		this.filterType = filterType;
		this.filter = filter;
		applyFilter();
	}

	private void applyFilter() {
		DefaultNode root = (DefaultNode) getRoot();
		root.applyFilter(this.filter, this.filterType);
		allTreeChanged();
	}

	@Override
	public int getChildCount(final Object parent) {
		Node parentNode = (Node) parent;
		if (!this.filterEnabled) {
			return parentNode.getChildrenCount();
		}

		int count = 0;
		for (int i = 0; i < parentNode.getChildrenCount(); i++) {
			Node child = parentNode.getChild(i);
			if (child.isVisible()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isLeaf(final Object node) {
		if (!this.filterEnabled) {
			return ((Node) node).isLeaf();
		}
		return getChildCount(node) == 0;
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		final Node parentNode = (Node) parent;

		if (!this.filterEnabled) {
			return parentNode.getChild(index);
		}

		int count = 0;
		for (int i = 0; i < parentNode.getChildrenCount(); i++) {
			Node child = parentNode.getChild(i);
			if (child.isVisible()) {
				if (count == index) {
					return child;
				}
				count ++;
			}
		}

		throw new InvalidCodeException("Should not be there");
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		final Node parentNode = (Node) parent;
		if (!this.filterEnabled) {
			return parentNode.getChildPos((Node) child);
		}

		int count = 0;
		for (int i = 0; i < parentNode.getChildrenCount(); i++) {
			Node currentChild = parentNode.getChild(i);
			if (currentChild.isVisible()) {
				if (currentChild == child) {
					return count;
				}
				count++;
			}
		}

		return -1;
	}

	@Override
	public void nodeInserted(final HierarchyManager.TreePath parent, final Node inserted) {
		if (this.filterEnabled) {
			DefaultNode node = (DefaultNode) inserted;
			node.applyFilter(this.filter, this.filterType);
		}
		final int index = getIndexOfChild(parent.getLastPathComponent(), inserted);
		if (index < 0) {
			return;
		}
		fireTreeNodesInserted(new TreeModelEvent(this, pathFactory.getSwingPath(parent), new int[] { index },
				new Object[] { inserted }));
	}

	@Override
	public void nodeRemoved(final HierarchyManager.TreePath parent, final HierarchyManager.TreePath node, final Node removed, final int nodeIndexBeforeDeletion) {
		if (this.filterEnabled && !removed.isVisible()) {
			return;
		}
		int index = computeRealIndex(removed.getParent(), nodeIndexBeforeDeletion);
		fireTreeNodesRemoved(new TreeModelEvent(this, pathFactory.getSwingPath(parent), new int[] { index }, new Object[] { removed }));
	}

	@Override
	public void nodeChanged(HierarchyManager.TreePath path, final boolean parentIsImpacted) {
		if (this.filterEnabled) {
			DefaultNode nodeChanged = (DefaultNode) path.getLastPathComponent();
			nodeChanged.applyFilter(this.filter, this.filterType);
		}

		if (!parentIsImpacted) {
			fireTreeNodesChanged(new TreeModelEvent(this, pathFactory.getSwingPath(path)));
		} else {
			path = path.getParentPath() != null ? path.getParentPath() : path;
			fireTreeStructureChanged(new TreeModelEvent(this, pathFactory.getSwingPath(path)));
		}
	}

	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
	}

	public TreePath getSwingPath(final HierarchyManager.TreePath path) {
		return pathFactory.getSwingPath(path);
	}

	public TreePath getSwingPath(final Key key) {
		return pathFactory.getSwingPath(hierarchyManager.findPath(key));
	}

	/**
	 * A null path gives a null key rather than an exception.
	 */
	public Key getKeyFromSwingPath(final TreePath path) {
		if (path == null) {
			return null;
		}
		Node lastPathComponent = (Node) path.getLastPathComponent();
		return lastPathComponent.getKey();
	}

	/**
	 * Every element of the Swing path must be a hierarchy Node, since each one is cast.
	 */
	public HierarchyManager.TreePath getPath(final TreePath swingTreePath) {
		Object[] path = swingTreePath.getPath();
		Node[] hierarchyNodes = new Node[path.length];
		for (int i = 0; i < path.length; i++) {
			hierarchyNodes[i] = (Node) path[i];
		}
		return pathFactory.create(hierarchyNodes);
	}

	public void allTreeChanged() {
		fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(getRoot())));
	}

	public int getDepth() {
		return hierarchyManager.getDepth();
	}

	void processNodes(NodeVisitor nodeVisitor) {
		hierarchyManager.process(nodeVisitor);
	}

	// index among visible siblings, as seen by the filtered tree
	private int computeRealIndex(final Node parent, final int nodeIndexBeforeDeletion) {
		// Unfiltered, the raw index already matches what Swing sees.
		if (!this.filterEnabled) {
			return nodeIndexBeforeDeletion;
		}

		// Only siblings before the removed position are checked, and the removal does not shift
		// them. Example: index 3 with one hidden node among positions 0 to 2 gives 2.
		int count = nodeIndexBeforeDeletion;
		for (int i = 0; i < nodeIndexBeforeDeletion; i++) {
			Node child = parent.getChild(i);
			if (!child.isVisible()) {
				count--;
			}
		}
		return count;
	}
}
