/*
 * Creates the select-all and unselect-all actions for a settings tree. Each action changes the
 * selection kept by a SelectedSettingsProvider, then calls updateUI on the tree. The tree model
 * itself is not changed, so redrawing is what makes the new selection visible.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.resources.IconsResource;

class TreeActions {

	/**
	 * Returns an action that clears every selection in the provider.
	 */
	static CustomAbstractAction createUnselectAllSetting(SelectedSettingsProvider selectedSettingsProvider, JMoTreePanel treePanel) {
		return new UnselectAllSetting(selectedSettingsProvider, treePanel);
	}

	/**
	 * Returns an action that selects through the provider, using the given hierarchy manager.
	 */
	static CustomAbstractAction createSelectAllSettings(SelectedSettingsProvider selectedSettingsProvider, HierarchyManager hierarchyManager, JMoTreePanel treePanel) {
		return new SelectAllSettings(selectedSettingsProvider, hierarchyManager, treePanel);
	}

	private static class UnselectAllSetting extends CustomAbstractAction {

		private final SelectedSettingsProvider selectedSettingsProvider;
		private final JMoTreePanel treePanel;

		private UnselectAllSetting(SelectedSettingsProvider selectedSettingsProvider, JMoTreePanel treePanel) {
			super(
					ActionInfoBuilder.init()
							.withIcon(IconsResource.getImageIcon("unselectAll"))
							.withLabel(ATRResource.getString("unselectAll"))
							.get()
			);
			this.selectedSettingsProvider = selectedSettingsProvider;
			this.treePanel = treePanel;
		}

		@Override
		public void actionPerformed() {
			selectedSettingsProvider.clearSelection();
			// Redraws the tree, because clearing the provider alone changes nothing the tree
			// displays.
			treePanel.getTree().updateUI();
		}
	}

	private static class SelectAllSettings extends CustomAbstractAction {

		private final SelectedSettingsProvider selectedSettingsProvider;
		private final HierarchyManager hierarchyManager;
		private final JMoTreePanel treePanel;

		private SelectAllSettings(SelectedSettingsProvider selectedSettingsProvider, HierarchyManager hierarchyManager, JMoTreePanel treePanel) {
			super(
					ActionInfoBuilder.init()
							.withIcon(IconsResource.getImageIcon("selectAll"))
							.withLabel(ATRResource.getString("selectAll"))
							.get()
			);
			this.selectedSettingsProvider = selectedSettingsProvider;
			this.hierarchyManager = hierarchyManager;
			this.treePanel = treePanel;
		}

		@Override
		public void actionPerformed() {
			// Passes the hierarchy manager given at creation on to the provider.
			selectedSettingsProvider.selectAll(hierarchyManager);
			treePanel.getTree().updateUI();
		}
	}
}
