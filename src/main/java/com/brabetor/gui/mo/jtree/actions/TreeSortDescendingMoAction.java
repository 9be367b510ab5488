/*
 * Swing action that sets up the shared tree-sort base for the downward direction: the constructor
 * labels it from the "menuitem.text.sortDown" GUI string and the down icon, and the two overrides
 * report "not up" and choose the next sibling.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * 
 * Swap actual node downward by looking up the brother entry
 * 
 *
 */
public class TreeSortDescendingMoAction extends AbstractTreeSortMoAction {
    private static final ImageIcon DESCENDING_ICON = IconsResource
	    .getImageIcon("down.icon");

    public TreeSortDescendingMoAction(
	    final JMoTree moTree,
	    final boolean treeAccess) {
	super(treeAccess);
	// The tree is assigned after super(treeAccess) returns, so the base constructor cannot use it.
	this.moTree = moTree;
	final String name = GUIResource.getGuiString("menuitem.text.sortDown");
	putValue(Action.NAME, name);
	putValue(Action.SMALL_ICON, DESCENDING_ICON);
	putValue(Action.SHORT_DESCRIPTION, name);
    }

    @Override
    protected boolean isUp() {
	return false;
    }

    @Override
    protected int getSwapedBrother(final int pos) {
	// For a node at position 2 the chosen sibling is position 3; no bounds check is made here.
	return pos + 1;
    }
}
