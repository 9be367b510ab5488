/*
 * Supplies tree item renderers for the settings screen. Node renderers draw folder icons, open
 * when the node is expanded and closed otherwise, and only the root-node variant uses bold text.
 * The setting renderer tags each setting New, Updated or Unchanged by checking its key in the
 * MoSet it was given, or shows the null icon when asked not to. Methods that make no choice of
 * font or colour return null.
 */
package com.brabetor.client.settings;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.icon.TagIcon;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder.ItemRenderer;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class TreeRenderers {

	private static final ImageIcon OPEN_FOLDER_ICON = IconsResource.getImageIcon("folder");
	private static final ImageIcon CLOSED_FOLDER_ICON = IconsResource.getImageIcon("folder_closed");

	private TreeRenderers() {
	}

	static ItemRenderer createRootSettingNodeRenderer() {
		return new NodeRenderer(true);
	}

	static ItemRenderer createSubNodeRenderer() {
		return new NodeRenderer(false);
	}

	/**
	 * initialMoSet is the set checked for new and updated keys, such as the imported set in a
	 * preview.
	 */
	static ItemRenderer createSettingRenderer(boolean doNotDisplayIcon, ReadOnlyMoSet initialMoSet) {
		return new SettingRenderer(doNotDisplayIcon, initialMoSet);
	}

	private static class NodeRenderer implements ItemRenderer {
		private final boolean useBold;

		NodeRenderer(boolean useBold) {
			this.useBold = useBold;
		}

		@Override
		public ImageIcon getIcon(ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			if (expanded) {
				return OPEN_FOLDER_ICON;
			}
			return CLOSED_FOLDER_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			if (useBold) {
				// Keeps the default font's name and size and changes only the style to bold.
				return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
			}
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			return null;
		}
	}

	private static class SettingRenderer implements ItemRenderer {

		private static final ImageIcon NEW_ICON = new TagIcon(Color.decode("#B94A48"), "New");
		private static final ImageIcon UPDATE_ICON = new TagIcon(Color.decode("#0A8AB8"), "Updated");
		private static final ImageIcon UNCHANGED_ICON = new TagIcon(Color.decode("#468847"), "Unchanged");

		private final boolean doNotDisplayIcon;
		private final ReadOnlyMoSet moSet;

		private SettingRenderer(boolean doNotDisplayIcon, ReadOnlyMoSet initialMoSet) {
			this.doNotDisplayIcon = doNotDisplayIcon;
			this.moSet = initialMoSet;
		}

		/**
		 * New is checked before Updated, so an object that is new shows New even if it also counts
		 * as updated. An object that is neither is tagged Unchanged.
		 */
		@Override
		public ImageIcon getIcon(ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			if (doNotDisplayIcon) {
				return IconRepository.NULL_ICON;
			}
			if (moSet.isNew(genericMo.getKey())) {
				return NEW_ICON;
			}
			if (moSet.isUpdated(genericMo.getKey())) {
				return UPDATE_ICON;
			}
			return UNCHANGED_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject genericMo, boolean sel, boolean expanded, boolean leaf) {
			return null;
		}
	}
}
