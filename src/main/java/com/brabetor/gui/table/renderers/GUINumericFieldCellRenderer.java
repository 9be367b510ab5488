/*
 * Table renderer that reuses one numeric field for every cell it paints. Each call loads the
 * cell's number, or empties the text for anything else including null, then copies the table's
 * selection or normal colours and its font, so nothing from the previously painted cell carries
 * over.
 */
package com.brabetor.gui.table.renderers;

import com.brabetor.gui.GUINumericField;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a number cell the way a numeric field shows it (format and alignment of the field).
 */
public class GUINumericFieldCellRenderer extends GUINumericField implements TableCellRenderer {

    public GUINumericFieldCellRenderer() {
        // Replaces the field's own border with 2 pixels of padding on the left and right only.
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        if (value instanceof Number) {
            setValue((Number) value);
        } else {
            setText("");
        }
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setFont(table.getFont());
        return this;
    }
}
