package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;

import java.awt.Color;
import java.awt.Component;


/**
 * Renderer of the cells of the managed object tables. Rows in error or in warning get their colour,
 * and new or edited objects theirs when the table asks for it.
 */
public class DefaultJMoTableCellRenderer extends AbstractJMoTableCellRenderer {

    private final MoStatusProvider statusProvider;
    private final MoSet moSet;

    /**
     * Without a set of objects, new and edited objects are not told apart.
     */
    public DefaultJMoTableCellRenderer(final MoStatusProvider statusProvider) {
        this(statusProvider, null, false);
    }

    public DefaultJMoTableCellRenderer(final MoStatusProvider statusProvider, final MoSet moSet,
                                       final boolean differentiateEditedObject) {
        super(differentiateEditedObject);
        this.statusProvider = statusProvider;
        this.moSet = moSet;
    }

    @Override
    protected void updateTableCellRendererComponent(final ManagedObject managedObject, final Component component,
                                                    final boolean isSelected, final boolean hasFocus) {
        Color background;
        if (statusProvider.hasErrors(managedObject)) {
            background = isSelected ? colorProvider.getSelectedErrorBgColor() : colorProvider.getErrorBgColor();
        } else if (statusProvider.hasWarnings(managedObject)) {
            background = isSelected ? colorProvider.getWarningBgColor().darker() : colorProvider.getWarningBgColor();
        } else if (moSet != null && managedObject.getKey() != null
                && (moSet.isNew(managedObject.getKey()) || moSet.isUpdated(managedObject.getKey()))) {
            background = isSelected ? colorProvider.getSelectedNewMoBgColor() : colorProvider.getNewMoBackground();
        } else {
            background = isSelected ? colorProvider.getSelectedBgColor() : colorProvider.getDefaultBgColor();
        }
        component.setBackground(background);
        component.setForeground(isSelected ? colorProvider.getSelectedFgColor() : colorProvider.getDefaultFgColor());
    }
}
