/*
 * Action that expands the nodes of the given tree through GUIUtils.expandAll. Its name, icon and
 * short description are read from resources in the constructor.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.resources.IconsResource;

public class ExpandAllMoAction extends CustomAbstractAction {
	private final JMoTree moTree;

	public ExpandAllMoAction(JMoTree moTree) {
		this.moTree = moTree;
		putValue(NAME, GUIResource.getGuiString("action.expand.name"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("expandall"));
		putValue(SHORT_DESCRIPTION,
				GUIResource.getGuiString("action.expand.longDescription"));
	}

	/**
	 * Expansion is delegated entirely, so this class keeps no tree state between calls.
	 */
	public void actionPerformed() {
		GUIUtils.expandAll(moTree);
	}
}
