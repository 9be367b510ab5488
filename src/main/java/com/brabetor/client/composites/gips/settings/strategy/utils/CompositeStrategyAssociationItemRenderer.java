/*
 * Renders strategy association tree nodes. A node without PARENT_ID is a top-level group, drawn in
 * bold with an open or closed group icon depending on expansion. Every other node is drawn in
 * plain font with the rule icon. No text color is chosen for any node.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.client.composites.gips.settings.strategy.model.GraphicalCompositeStrategyAssocType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class CompositeStrategyAssociationItemRenderer implements JMoTreeBuilder.ItemRenderer {

	@Override
	public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		// A missing PARENT_ID marks a root group; the same test decides the font, so icon and
		// weight stay consistent.
		if(managedObject.get(GraphicalCompositeStrategyAssocType.PARENT_ID) == null) {
			if (expanded) {
				return IconRepository.OPEN_GROUP_ICON;
			}
			return IconRepository.CLOSED_GROUP_ICON;
		}
		return CompositeStrategyUtils.RULE_ICON;
	}

	@Override
	public Font getFont(Font defaultFont, ManagedObject resultMo, boolean selected, boolean expanded, boolean leaf) {
		if (resultMo.get(GraphicalCompositeStrategyAssocType.PARENT_ID) == null) {
			return defaultFont.deriveFont(Font.BOLD);
		} else {
			return defaultFont.deriveFont(Font.PLAIN);
		}
	}

	@Override
	public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		// Returns null for every node, whatever its state.
		return null;
	}
}
