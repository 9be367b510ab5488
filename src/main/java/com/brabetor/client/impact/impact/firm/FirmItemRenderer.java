/*
 * Draws each firm node in the firm impact tree with the firm icon and a bold font, in blue, or in
 * black while selected.
 */
package com.brabetor.client.impact.impact.firm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class FirmItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Loaded once when the class is loaded and shared by every firm node, whatever its state.
     */
    private static final ImageIcon FIRM_ICON = IconsResource.getImageIcon("gipsFirm");

    public ImageIcon getIcon(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return FIRM_ICON;
    }


    public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return defaultFont.deriveFont(Font.BOLD);
    }

    /**
     * Black stands out on the selection background, and blue marks unselected firm nodes.
     */
    public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        if(selected) {
            return Color.BLACK;
        }
        return Color.BLUE;
    }
}
