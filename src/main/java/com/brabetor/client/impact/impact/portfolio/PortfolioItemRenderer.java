/*
 * Draws each portfolio node with a fixed portfolio icon and a bold version of the tree's default
 * font. The text is blue, and black while the node is selected.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class PortfolioItemRenderer implements JMoTreeBuilder.ItemRenderer{

    /**
     * Static, so every renderer instance shares the same loaded icon.
     */
    private static final ImageIcon PTF_ICON = IconsResource.getImageIcon("tree.Portfolio");

    @Override
    public ImageIcon getIcon(ManagedObject portfolioMo, boolean selected, boolean expanded, boolean leaf) {
        return PTF_ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // deriveFont keeps the default family and size and only switches the style to bold.
        return defaultFont.deriveFont(Font.BOLD);
    }

    @Override
    public java.awt.Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return selected ? Color.BLACK : Color.BLUE;
    }

}
