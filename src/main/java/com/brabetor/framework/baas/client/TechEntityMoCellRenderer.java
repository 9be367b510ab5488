package com.brabetor.framework.baas.client;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.metamodel.tech.TechEntityType;

import java.awt.Component;

import javax.swing.JList;

/**
 * Renderer of a tech entity combo: the text of the combo's own renderer, with the built-in secured
 * and shared entities in bold (as {@link TechEntityCellRenderer} does for TechEntity lists).
 */
public class TechEntityMoCellRenderer extends DefaultMoComboRenderer {

    public TechEntityMoCellRenderer(final JMoComboBox techEntityCombo, final MoSet moSet) {
        super((AbstractMoComboModel) techEntityCombo.getModel(), moSet);
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                    final boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The empty entry (null) keeps the default font.
        Integer entityId = null;
        if (value instanceof ManagedObject) {
            entityId = ((ManagedObject) value).get(TechEntityType.ID);
        }
        TechEntityCellRenderer.setFontAndForeground(component, entityId);
        return component;
    }
}
