/*
 * Describes a header group: a column that spans every table column whose identifier it holds, with
 * a renderer that draws its caption centred in a label styled like the table header. Membership is
 * tested by identifier equality, so a group matches a column wherever that column sits in the
 * model.
 */
package com.brabetor.gui.table.group;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class GroupTableColumn extends TableColumn {

    private final List identifiers = new ArrayList();

    public GroupTableColumn(Object headerValue, List identifiers) {
        super();
        // Copies the given identifiers so that later changes to the caller's list do not change
        // membership; a null list fails here.
        this.identifiers.addAll(identifiers);
        setHeaderValue(headerValue);
        setHeaderRenderer(createDefaultHeaderRenderer());
    }

    public boolean containsTableColumn(TableColumn tableColumn) {
        // Swing's getIdentifier falls back to the header value when no identifier was set, so such
        // columns match by their header value.
        return identifiers.contains(tableColumn.getIdentifier());
    }

    public TableCellRenderer createDefaultHeaderRenderer() {
        return new HeaderRenderer();
    }

    static class HeaderRenderer implements TableCellRenderer {

        JLabel lb;

        HeaderRenderer() {
            super();
            lb = new JLabel();
            lb.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            lb.setOpaque(true);
            lb.setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * One label is reused for every call, so its colours and font are copied from the table's
         * header each time; a null value shows as empty text.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    lb.setForeground(header.getForeground());
                    lb.setBackground(header.getBackground());
                    lb.setFont(header.getFont());
                }
            }
            lb.setText((value == null) ? "" : value.toString());
            return lb;
        }
    }
}
