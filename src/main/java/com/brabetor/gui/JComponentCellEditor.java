package com.brabetor.gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the cells holding a component (a button, a check box...): the component itself is put
 * in the cell, so that the user uses it directly. The value does not change.
 */
public class JComponentCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JComponent component;

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column) {
        component = (JComponent) value;
        return component;
    }

    @Override
    public Object getCellEditorValue() {
        return component;
    }

    @Override
    public boolean isCellEditable(final EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(final EventObject anEvent) {
        return true;
    }
}
