/*
 * Supplies the tree look for share-class nodes: one icon, loaded once and shared by every node, a
 * bold version of the default font, and text that is black when selected and blue otherwise. Apart
 * from selection for the text colour, no node state or node data changes what is returned.
 */
package com.brabetor.client.impact.impact.share;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class ShareItemRenderer implements JMoTreeBuilder.ItemRenderer {

    private static final ImageIcon SHARE_ICON = IconsResource.getImageIcon("action.portfShare");

    @Override
    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return SHARE_ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return defaultFont.deriveFont(Font.BOLD);
    }

    @Override
    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        if (selected) {
            return Color.BLACK;
        } else {
            return Color.BLUE;
        }
    }
}
