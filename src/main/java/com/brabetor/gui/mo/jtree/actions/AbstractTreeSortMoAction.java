/*
 * Moves the selected hierarchy node one place among its siblings. It swaps the node's order with a
 * neighbour chosen by the subclass, then re-sorts the parent's children. isEnabled combines the
 * node's reorderAllowed check for the subclass's direction with the isAccessible flag given at
 * construction. actionPerformed captures the tree state before reordering and restores it
 * afterwards. Subclasses must assign moTree before either method runs.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;

import javax.swing.tree.TreePath;

public abstract class AbstractTreeSortMoAction extends CustomAbstractAction {
	protected JMoTree moTree;
	protected boolean isAccessible;

	protected AbstractTreeSortMoAction(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	@Override
	public void actionPerformed() {
		TreePath selectionPath = moTree.getSelectionModel().getSelectionPath();
		if (selectionPath != null) {
			HierarchyManager.Node node = (HierarchyManager.Node) selectionPath.getLastPathComponent();
			HierarchyManager.Node parent = node.getParent();
			int childPos = parent.getChildPos(node);
			// The subclass maps the node's position to its swap partner; for example, the upward
			// subclass turns position 3 into 2.
			int previousChildPos = getSwapedBrother(childPos);
			HierarchyManager.Node previousNode = parent.getChild(previousChildPos);

			// before updating sorting, we try to save the state
			JMoTreeState currentState = moTree.getCurrentState();

			// update sorting
			parent.getOrderSwapper().swapOrder(node.getMo(),
					previousNode.getMo());
			parent.sortChildren();

			// Restore runs after sortChildren so the state captured before the swap is reapplied
			// to the reordered children.
			currentState.restore();
		}
	}

	protected abstract int getSwapedBrother(int childPos);

	@Override
	public boolean isEnabled() {
		TreePath selectionPath = moTree.getSelectionModel().getSelectionPath();
		if (selectionPath != null) {
			HierarchyManager.Node node = (HierarchyManager.Node) selectionPath.getLastPathComponent();
			return node.reorderAllowed(isUp()) && isAccessible;
		}
		return false;
	}

	protected abstract boolean isUp();
}
