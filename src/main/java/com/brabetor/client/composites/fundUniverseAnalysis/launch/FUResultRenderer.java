/*
 * Tree renderer for result rows: rows tied to an entity get a share icon, and group rows get an
 * open or closed group icon that follows their expanded state. Font and text colour are returned
 * as null.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class FUResultRenderer implements JMoTreeBuilder.ItemRenderer {

    private static final ImageIcon
            SHARE_ICON = IconsResource.getImageIcon("action.portfShare");

    public ImageIcon getIcon(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        // The entity test comes first, so an entity row shows the share icon whatever its expanded
        // or leaf state.
        if (managedObject.get(FUAResultsType.ENTITY_ID) != null) {
            return SHARE_ICON;
        }
        if (expanded) {
            return ClassificationIcons.UD_GROUP_OPENED_ICON;
        }
        return ClassificationIcons.UD_GROUP_CLOSED_ICON;
    }

    public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return null;
    }

    public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return null;
    }
}
