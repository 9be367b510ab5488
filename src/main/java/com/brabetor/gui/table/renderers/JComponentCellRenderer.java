package com.brabetor.gui.table.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell (or a header) holding a component by drawing the component itself, with the
 * colours of the selection.
 */
public class JComponentCellRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        final JComponent component = (JComponent) value;
        if (component != null && table != null && row >= 0) {
            component.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            component.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return component;
    }
}
