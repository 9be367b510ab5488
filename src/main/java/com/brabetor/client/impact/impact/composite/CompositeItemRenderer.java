/*
 * Draws each portfolio node in the composite impact tree with the composite icon and a bold font,
 * in blue, or in black while selected.
 */
package com.brabetor.client.impact.impact.composite;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class CompositeItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Loaded once when the class is loaded and shared by every node.
     */
    private static final ImageIcon COMPOSITE_ICON = IconsResource.getImageIcon("portfolio.charac.composite");

    public ImageIcon getIcon(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return COMPOSITE_ICON;
    }

    public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return defaultFont.deriveFont(Font.BOLD);
    }

    /**
     * Black stands out on the selection background, and blue marks unselected portfolio nodes.
     */
    public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        if(selected) {
            return Color.BLACK;
        }
        return Color.BLUE;
    }
}
