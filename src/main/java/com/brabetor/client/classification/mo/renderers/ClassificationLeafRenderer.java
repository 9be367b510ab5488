/*
 * Tree item renderer for classification nodes that takes each node's icon from ClassificationIcons
 * and returns null for both font and text colour, for every item.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class ClassificationLeafRenderer implements JMoTreeBuilder.ItemRenderer {

    public ImageIcon getIcon(ManagedObject udSegmentMo, boolean selected, boolean expanded, boolean leaf) {
        return ClassificationIcons.getClassificationIcon(udSegmentMo);
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
