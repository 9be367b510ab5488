/*
 * Tree item renderer that looks each item's id up in the set it was given, holding that set by
 * reference, not by copy. Members of the set get italics and grey text, other items get a null
 * font and black text, and any selected item is white. The set is checked on each call, so ids its
 * owner adds later take effect at the next repaint.
 */
package com.brabetor.client.composites.gips.results.restitution.renderer;

import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import javax.swing.ImageIcon;

 /**
 * Renders gips results, showing the created ones in grey italics.
 * 
 */
public class GipsResultRenderer implements JMoTreeBuilder.ItemRenderer {

    private final Set<Long> createdGipsResultIds;
    private final LongField gipsResultIdField;

    public GipsResultRenderer(Set<Long> createdGipsResultIds, LongField gipsResultIdField) {
        super();
        this.createdGipsResultIds = createdGipsResultIds;
        this.gipsResultIdField = gipsResultIdField;
    }

    /**
     * Loaded once when the class initialises and shared by all instances.
     */
    private static final ImageIcon ICON = IconsResource.getImageIcon("circle.dark.red");

    @Override
    public ImageIcon getIcon(ManagedObject gipsCompositeResultMo, boolean selected, boolean expanded, boolean leaf) {
        return ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject resultMo, boolean selected, boolean expanded, boolean leaf) {
        Long gipsCompositeResultId = resultMo.get(gipsResultIdField);

        if (createdGipsResultIds.contains(gipsCompositeResultId)) {
            // deriveFont keeps the family and size, so only the style changes to italic.
            return defaultFont.deriveFont(Font.ITALIC);
        } else {
            return null;
        }
    }

    @Override
    public Color getTextColor(ManagedObject resultMo, boolean isSelected, boolean isExpanded, boolean isLeaf) {
        // Selection is checked before membership, so a selected created result shows white, not
        // grey.
        if (isSelected) {
            return Color.WHITE;
        } else {
            Long gipsCompositeResultId = resultMo.get(gipsResultIdField);
            if (createdGipsResultIds.contains(gipsCompositeResultId)) {
                return Color.GRAY;
            } else {
                return Color.BLACK;
            }
        }
    }
}
