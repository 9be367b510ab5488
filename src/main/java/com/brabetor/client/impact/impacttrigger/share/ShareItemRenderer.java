/*
 * Renders share class nodes in the impact tree with a fixed share icon and bold text. The text is
 * blue normally and black when selected, and ignores the object itself.
 */
package com.brabetor.client.impact.impacttrigger.share;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class ShareItemRenderer implements JMoTreeBuilder.ItemRenderer{
    /**
     * Loaded once when the class initializes and shared by every node it renders.
     */
    private static final ImageIcon SHARE_ICON = IconsResource.getImageIcon("action.portfShare");

    @Override
    public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        return SHARE_ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        return defaultFont.deriveFont(Font.BOLD);
    }

    @Override
    public Color getTextColor(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (selected) {
            return Color.BLACK;
        }
        return Color.BLUE;
    }
}
