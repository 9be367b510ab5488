/*
 * Moves the selected tree node one position up among its siblings. It uses the base class's
 * swap-and-resort logic with the previous sibling as the swap partner.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class TreeSortAscendingMoAction extends AbstractTreeSortMoAction {
	private final static ImageIcon ASCENDING_ICON = IconsResource.getImageIcon("up.icon");

	public TreeSortAscendingMoAction(JMoTree moTree, boolean isAccessible) {
		super(isAccessible);
		// The base class leaves moTree unset, so it is assigned here before any enablement check
		// or action.
		this.moTree = moTree;
		String label = GUIResource.getGuiString("menuitem.text.sortUp");
		putValue(NAME, label);
		putValue(SMALL_ICON, ASCENDING_ICON);
		putValue(SHORT_DESCRIPTION, label);
	}

	protected int getSwapedBrother(int childPos) {
		// For example, a node at position 2 swaps with the sibling at position 1.
		return childPos - 1;
	}

	protected boolean isUp() {
		return true;
	}
}
