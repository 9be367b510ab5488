/*
 * Renders portfolio nodes with one shared portfolio icon and a bold version of the font it is
 * given. The text is blue, and black while the node is selected.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class PortfolioTriggerItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Static, so the icon is loaded once and shared by all instances.
     */
    private static final ImageIcon PTF_ICON = IconsResource.getImageIcon("tree.Portfolio");

    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return PTF_ICON;
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return defaultFont.deriveFont(Font.BOLD);
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return (selected) ? Color.BLACK : Color.BLUE;
    }
}
