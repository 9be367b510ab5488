/*
 * Renders every node of a managed-object tree as a category folder. Each node gets the same
 * open-folder icon whatever its state, no font override, and white text when selected or black
 * otherwise.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class CategoryJMoTreeRenderer implements JMoTreeBuilder.ItemRenderer
{
    /**
     * Loaded once for the class and shared by all instances. getIcon returns it without looking at
     * the object or at its selected, expanded and leaf flags.
     */
    private static final ImageIcon CATEGORY_ICON = IconsResource.getImageIcon("tree.FolderOpened");

    public ImageIcon getIcon(ManagedObject managedObject,
                             boolean selected,
                             boolean expanded,
                             boolean leaf)
    {
        return CATEGORY_ICON;
    }

    public Font getFont(Font defaultFont,
                        ManagedObject managedObject,
                        boolean selected,
                        boolean expanded,
                        boolean leaf)
    {
        // Returns null for every node, so this renderer supplies no font.
        return null;
    }

    public Color getTextColor(ManagedObject managedObject,
                              boolean selected,
                              boolean expanded,
                              boolean leaf)
    {
        return selected ? Color.WHITE : Color.BLACK;
    }
}
