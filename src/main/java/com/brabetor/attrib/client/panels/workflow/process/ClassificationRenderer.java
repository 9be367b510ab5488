/*
 * Chooses tree icons for classification items. Rows linked to an entity get that entity's icon,
 * and group rows get a folder icon that follows their expanded state. No font or text colour is
 * chosen.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class ClassificationRenderer implements JMoTreeBuilder.ItemRenderer {

    private final MoSet localMoSet;
    private final LoadAssignementEntitiesVisitor loadEntitiesVisitor;

    ClassificationRenderer(final MoSet localMoSet, final LoadAssignementEntitiesVisitor loadEntitiesVisitor) {
        this.localMoSet = localMoSet;
        this.loadEntitiesVisitor = loadEntitiesVisitor;
    }

    @Override
    public ImageIcon getIcon(ManagedObject entityClassifMo, boolean selected, boolean expanded, boolean leaf) {
        if (entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null) {
            return loadEntitiesVisitor.getEntityIcon(entityClassifMo, localMoSet);
        } else {
            if (expanded) {
                return ClassificationIcons.UD_GROUP_OPENED_ICON;
            } else {
                return ClassificationIcons.UD_GROUP_CLOSED_ICON;
            }
        }
    }

    @Override
    public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return null;
    }

    @Override
    public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
        return null;
    }
}
