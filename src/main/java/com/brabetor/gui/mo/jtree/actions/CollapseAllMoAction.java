package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.resources.IconsResource;

/**
 * Collapses every visible row of the tree, leaving the root row expanded when it is shown.
 */
public class CollapseAllMoAction extends CustomAbstractAction {
	private final JMoTree moTree;

	public CollapseAllMoAction(JMoTree moTree) {
		this.moTree = moTree;
		putValue(NAME, GUIResource.getGuiString("action.collapse.name"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("collapseall"));
		putValue(SHORT_DESCRIPTION,
				GUIResource.getGuiString("action.collapse.longDescription"));
	}

	@Override
	public void actionPerformed() {
		int firstRow;
		// exclude the root row
		if (moTree.isRootVisible()) {
			firstRow = 1;
		} else {
			firstRow = 0;
		}
		// start at the end, so that collapsing does not shift the rows
		// still to be visited
		for (int i = moTree.getRowCount(); i >= firstRow; i--) {
			moTree.collapseRow(i);
		}
	}
}
