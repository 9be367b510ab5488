/*
 * Draws folder nodes in a selection tree: the icon follows the expanded state, the font is bold
 * when configured, and the text is white when selected and black otherwise.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class FolderRenderer implements JMoTreeBuilder.ItemRenderer {

	private final boolean folderInBold;
	private final ImageIcon openFolder;
	private final ImageIcon closedFolder;

	public FolderRenderer(boolean folderInBold, ImageIcon openFolder, ImageIcon closedFolder) {
		super();
		this.folderInBold = folderInBold;
		this.openFolder = openFolder;
		this.closedFolder = closedFolder;
	}

	@Override
	public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
		// Only the expanded flag picks the icon; the selected and leaf flags are ignored.
		if (expanded) {
			return openFolder;
		} else {
			return closedFolder;
		}
	}

	@Override
	public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
		// Keeps the default font's family and size and changes only its style.
		return defaultFont.deriveFont(folderInBold ? Font.BOLD : Font.PLAIN);
	}

	@Override
	public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
		// White on selection contrasts with the usual dark selection background; everything else
		// is black.
		if (selected) {
			return Color.WHITE;
		} else {
			return Color.BLACK;
		}

	}

}
