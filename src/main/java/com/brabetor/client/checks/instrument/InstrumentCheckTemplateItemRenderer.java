/*
 * Gives every instrument check template tree item the same icon, whatever its selection, expansion
 * or leaf state, and returns null for font and text colour.
 */
package com.brabetor.client.checks.instrument;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class InstrumentCheckTemplateItemRenderer implements JMoTreeBuilder.ItemRenderer {

    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return IconsResource.getImageIcon("instrument.check.template");
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // Null is returned instead of the given defaultFont.
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
