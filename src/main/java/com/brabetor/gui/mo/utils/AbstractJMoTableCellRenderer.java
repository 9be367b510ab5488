package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the cells of a table whose rows are managed objects: each cell shows the value its
 * column gives for the object of the row, with the column's alignment and tooltip; then the subclass
 * colours the cell after the object.
 */
public abstract class AbstractJMoTableCellRenderer extends DefaultTableCellRenderer {

    protected final ColorComponentProvider colorProvider;

    protected AbstractJMoTableCellRenderer(final boolean differentiateEditedObject) {
        this.colorProvider = ColorComponentProvider.init(new JTable(), differentiateEditedObject);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        if (!(value instanceof ManagedObject)) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        final ManagedObject mo = (ManagedObject) value;
        if (table instanceof MoTable) {
            final Column moColumn = ((MoTable) table).getColumn(column);
            final Object displayedValue = moColumn.getDisplayedValue(mo);
            super.getTableCellRendererComponent(table, displayedValue instanceof Icon ? null : displayedValue,
                    isSelected, hasFocus, row, column);
            setIcon(displayedValue instanceof Icon ? (Icon) displayedValue : null);
            setHorizontalAlignment(moColumn.getAlignment());
            setToolTipText(moColumn.getSpecificToolTip(mo));
        } else {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        updateTableCellRendererComponent(mo, this, isSelected, hasFocus);
        return this;
    }

    /**
     * Colours the component that renders a cell of the row of the managed object.
     */
    protected abstract void updateTableCellRendererComponent(ManagedObject managedObject, Component component,
                                                             boolean isSelected, boolean hasFocus);
}
