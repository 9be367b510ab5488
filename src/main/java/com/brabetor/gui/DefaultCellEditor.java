package com.brabetor.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Cell editor of the application tables: a text field by default, or the given combo. It remembers
 * the row of the cell last edited.
 */
public class DefaultCellEditor extends javax.swing.DefaultCellEditor {

    private int row = -1;

    /**
     * Edits the cells as text.
     */
    public DefaultCellEditor() {
        super(new GUITextField());
    }

    public DefaultCellEditor(final JComboBox comboBox) {
        super(comboBox);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column) {
        this.row = row;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * The row (in the table's view order) of the cell last edited, or -1 before any edit.
     */
    public int getRow() {
        return row;
    }
}
