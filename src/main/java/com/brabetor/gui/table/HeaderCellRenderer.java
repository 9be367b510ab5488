package com.brabetor.gui.table;

import com.brabetor.gui.GUITable;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Header renderer of a {@link GUITable}: the column name with the sort direction of the sorted
 * column, greyed while the table is disabled.
 */
public class HeaderCellRenderer extends SortHeaderRenderer {

    private final GUITable table;

    public HeaderCellRenderer(final GUITable table) {
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable jTable, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setEnabled(table.isEnabled());
        for (Component child : getComponents()) {
            child.setEnabled(table.isEnabled());
        }
        return component;
    }
}
