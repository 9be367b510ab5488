package com.brabetor.gui.mo.table.header;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A header cell spanning several columns (or several groups) of a table, drawn above their own
 * headers by a {@link GroupableTableHeader}.
 */
public class ColumnGroup {

    private final String text;
    /**
     * The table columns and the sub-groups of this group, in the order they were added.
     */
    private final List<Object> elements = new ArrayList<>();

    public ColumnGroup(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Adds a table column or a sub-group to this group.
     */
    public void add(final Object element) {
        if (element instanceof TableColumn || element instanceof ColumnGroup) {
            elements.add(element);
        }
    }

    /**
     * Whether the table column or the group is directly in this group.
     */
    public boolean contains(final Object element) {
        return elements.contains(element);
    }

    /**
     * The groups leading from this group down to the column (this group first), or null when the
     * column is not under this group.
     */
    Vector<ColumnGroup> getColumnGroups(final TableColumn column, final Vector<ColumnGroup> parents) {
        parents.addElement(this);
        if (elements.contains(column)) {
            return parents;
        }
        for (Object element : elements) {
            if (element instanceof ColumnGroup) {
                final Vector<ColumnGroup> found =
                        ((ColumnGroup) element).getColumnGroups(column, new Vector<>(parents));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The table columns under this group, at any depth.
     */
    List<TableColumn> getColumns() {
        final List<TableColumn> columns = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof TableColumn) {
                columns.add((TableColumn) element);
            } else {
                columns.addAll(((ColumnGroup) element).getColumns());
            }
        }
        return columns;
    }

    /**
     * Size of the group cell: the total width of its columns shown in the table, and the height of
     * the header renderer for its text.
     */
    Dimension getSize(final JTable table) {
        final JTableHeader header = table.getTableHeader();
        final TableCellRenderer renderer = header.getDefaultRenderer();
        final Component component = renderer.getTableCellRendererComponent(table, text, false, false, -1, -1);
        final int height = component.getPreferredSize().height;
        int width = 0;
        final Enumeration<TableColumn> shownColumns = table.getColumnModel().getColumns();
        final List<TableColumn> columns = getColumns();
        while (shownColumns.hasMoreElements()) {
            final TableColumn column = shownColumns.nextElement();
            if (columns.contains(column)) {
                width += column.getWidth();
            }
        }
        return new Dimension(width, height);
    }
}
