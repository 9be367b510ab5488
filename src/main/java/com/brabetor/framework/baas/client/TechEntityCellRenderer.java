/*
 * Renders TechEntity items in a list with the default look, and shows the secured and shared
 * built-in entities in bold.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechEntity;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TechEntityCellRenderer extends DefaultListCellRenderer {

    public TechEntityCellRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                    final boolean cellHasFocus) {
        // The superclass call resets the font from the list for each cell, so bold set for one row
        // does not carry over to the next.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Integer entityId = null;
        if (value instanceof TechEntity) {
            entityId = ((TechEntity) value).getId();
        }
        setFontAndForeground(component, entityId);
        return component;
    }

    /**
     * set shared and secured entities in bold
     */
    static void setFontAndForeground(final Component component, final Integer entityId) {
        // A null entityId, passed for any value that is not a TechEntity, matches neither
        // constant, so the font stays plain.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(entityId) || TechEntityType.BRABETOR_SHARED_ENTITY_ID.equals(entityId)) {
            component.setFont(component.getFont().deriveFont(Font.BOLD));
        }
    }


}
