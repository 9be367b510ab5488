/*
 * Chooses the tree icon for each node of a GIPS hierarchy: a node that is not a composite gets the
 * firm icon, and a composite gets an icon by its kind. Font and text colour are returned as null.
 */
package com.brabetor.client.composites.gips.hierarchy;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.icon.CompositeIcon;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class CompositeRenderer implements JMoTreeBuilder.ItemRenderer {
    /**
     * Built once and shared by every node; it combines the one-letter GIPS icon with the
     * classification icon.
     */
    private static final CompositeIcon COMPOSITE = new CompositeIcon(IconRepository.GIPS_ICON_ONE_LETTER, new ImageIcon[] {IconRepository.CLASSIFICATION_ICON});
    /**
     * Tests run in order and the first match wins, so an administrative composite gets the
     * administrative icon even if it is also a pooled fund. A composite of none of the three kinds
     * shows the combined icon when UD_GROUP_ID is set, and otherwise the plain one-letter GIPS
     * icon.
     */
    public ImageIcon getIcon(ManagedObject compositeMo, boolean selected, boolean expanded, boolean leaf) {
        if (!GipsCompositeType.INSTANCE.equals(compositeMo.getObjectType())) {
            return IconRepository.FIRM_ICON;
        }
        if (GipsCompositeType.isAdministrative(compositeMo)) {
            return IconRepository.ADMINISTRATIVE_COMPOSITE_ICON;
        }
        if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
            return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
        }
        if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
            return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
        }
        if (compositeMo.get(GipsCompositeType.UD_GROUP_ID) != null) {
            return COMPOSITE;
        }
        return IconRepository.GIPS_ICON_ONE_LETTER;
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
