/*
 * Draws a table header in stacked rows: for each column, the groups that contain it, outermost at
 * the top, then the column's own header in the height left below them. The header keeps the
 * top-level groups, and the UI asks it, column by column, for the path of groups down to that
 * column. Each group is painted once, at the x of its first column met from the left, as wide as
 * its shown columns. The preferred height is that of the column with the tallest stack of groups
 * and header.
 */
package com.brabetor.gui.mo.table.header;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.utils.JMoSortTableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Table header that draws, above the headers of the columns, one cell per column group spanning
 * the columns of the group. Columns keep the behaviour of the managed object table headers.
 */
public class GroupableTableHeader extends JMoSortTableHeader {

    /**
     * Top-level groups only; sub-groups are reached through them. A column is found under the
     * first top-level group that holds it, in the order the groups were added.
     */
    private final List<ColumnGroup> columnGroups = new ArrayList<>();

    public GroupableTableHeader(final TableColumnModel columnModel, final MoDescriptionHandler descriptionHandler) {
        super(columnModel, true, false, descriptionHandler, MoList.empty());
        setUI(new GroupableTableHeaderUI());
        // Grouped cells span neighbouring columns: moving a column would break them.
        setReorderingAllowed(false);
    }

    /**
     * Every UI update installs a new grouped UI in place of the look-and-feel one, so the group
     * rows survive a change of look and feel.
     */
    @Override
    public void updateUI() {
        setUI(new GroupableTableHeaderUI());
    }

    public void addColumnGroup(final ColumnGroup columnGroup) {
        // Groups are searched at each paint and size computation, so columns added to a group
        // after this call are still found.
        columnGroups.add(columnGroup);
    }

    /**
     * The groups above the column, the outermost first, or null when the column is in no group.
     */
    public Enumeration<ColumnGroup> getColumnGroups(final TableColumn column) {
        for (ColumnGroup columnGroup : columnGroups) {
            // With a group A holding a sub-group B that holds column c, the path for c is A then
            // B. A copy of the path goes down each branch, so a failed branch leaves nothing in
            // the path of the next one.
            final Vector<ColumnGroup> groups = columnGroup.getColumnGroups(column, new Vector<>());
            if (groups != null) {
                return groups.elements();
            }
        }
        // Callers read null as a column with no group row above it.
        return null;
    }

    /**
     * Paints the group cells in the upper rows and the column headers below them.
     */
    private static class GroupableTableHeaderUI extends BasicTableHeaderUI {

        @Override
        public void paint(final Graphics g, final JComponent c) {
            final JTable table = header.getTable();
            // Nothing to paint without a table or without columns; the group sizes are measured
            // against the table.
            if (table == null || header.getColumnModel().getColumnCount() == 0) {
                return;
            }
            final GroupableTableHeader groupableHeader = (GroupableTableHeader) header;
            final Rectangle clip = g.getClipBounds();
            final TableColumnModel columnModel = header.getColumnModel();
            // This is the actual height, not the preferred one: the column header fills whatever
            // height the group rows leave.
            final int headerHeight = header.getSize().height;
            // Groups already placed in this paint. A group spanning several columns is painted
            // only at its first column; later columns just step below it.
            final Map<ColumnGroup, Rectangle> paintedGroups = new HashMap<>();

            // The left edge of the current column: the sum of the widths of the columns before it.
            int x = 0;
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                final TableColumn tableColumn = columnModel.getColumn(column);
                final Rectangle cellRect = new Rectangle(x, 0, tableColumn.getWidth(), headerHeight);
                final Enumeration<ColumnGroup> groups = groupableHeader.getColumnGroups(tableColumn);
                if (groups != null) {
                    int groupY = 0;
                    while (groups.hasMoreElements()) {
                        final ColumnGroup group = groups.nextElement();
                        Rectangle groupRect = paintedGroups.get(group);
                        if (groupRect == null) {
                            final Dimension size = group.getSize(table);
                            // The group starts at its first column met from the left and spans the
                            // total width of its shown columns. This is right only while those
                            // columns sit side by side, which is why reordering is turned off.
                            // Example: a group 20 high over columns 50 and 70 wide, starting at x
                            // 0, gets the rectangle 0, 0, 120, 20.
                            groupRect = new Rectangle(x, groupY, size.width, size.height);
                            paintedGroups.put(group, groupRect);
                            if (groupRect.intersects(clip)) {
                                paintCell(g, groupRect, group.getText(), table);
                            }
                        }
                        // Each group row pushes the column header down by its height, whether the
                        // group was painted at this column or earlier. In the example, with a
                        // header 40 high, both columns are painted from y 20 with a height of 20.
                        groupY += groupRect.height;
                        cellRect.height = headerHeight - groupY;
                        cellRect.y = groupY;
                    }
                }
                // Cells outside the clip are skipped, but x still advances past them.
                if (cellRect.intersects(clip)) {
                    paintColumnHeader(g, cellRect, column, table);
                }
                x += tableColumn.getWidth();
            }
        }

        private void paintColumnHeader(final Graphics g, final Rectangle cellRect, final int column, final JTable table) {
            final TableColumn tableColumn = header.getColumnModel().getColumn(column);
            // A column's own header renderer wins over the header default.
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null) {
                renderer = header.getDefaultRenderer();
            }
            // Row -1 marks a header cell; the column index lets the renderer style that column.
            final Component component = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(),
                    false, false, -1, column);
            rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width,
                    cellRect.height, true);
        }

        private void paintCell(final Graphics g, final Rectangle cellRect, final String text, final JTable table) {
            // Group cells always use the default header renderer, with column -1 because they
            // belong to no single column.
            final TableCellRenderer renderer = header.getDefaultRenderer();
            final Component component = renderer.getTableCellRendererComponent(table, text, false, false, -1, -1);
            rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width,
                    cellRect.height, true);
        }

        /**
         * The height of the highest column header with its groups above it.
         */
        private int getHeaderHeight() {
            final JTable table = header.getTable();
            final GroupableTableHeader groupableHeader = (GroupableTableHeader) header;
            final TableColumnModel columnModel = header.getColumnModel();
            int height = 0;
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                final TableColumn tableColumn = columnModel.getColumn(column);
                TableCellRenderer renderer = tableColumn.getHeaderRenderer();
                if (renderer == null) {
                    renderer = header.getDefaultRenderer();
                }
                final Component component = renderer.getTableCellRendererComponent(table,
                        tableColumn.getHeaderValue(), false, false, -1, column);
                // Example: a header 18 high under two groups 20 high each gives 58.
                int cellHeight = component.getPreferredSize().height;
                final Enumeration<ColumnGroup> groups = groupableHeader.getColumnGroups(tableColumn);
                // Without a table the group sizes cannot be measured, so only the header's own
                // height counts.
                if (groups != null && table != null) {
                    while (groups.hasMoreElements()) {
                        cellHeight += groups.nextElement().getSize(table).height;
                    }
                }
                height = Math.max(height, cellHeight);
            }
            return height;
        }

        @Override
        public Dimension getPreferredSize(final JComponent c) {
            // Summed in a long and clamped to Integer.MAX_VALUE, so that many wide columns cannot
            // overflow the int width.
            long width = 0;
            final Enumeration<TableColumn> columns = header.getColumnModel().getColumns();
            while (columns.hasMoreElements()) {
                width += columns.nextElement().getPreferredWidth();
            }
            return new Dimension((int) Math.min(width, Integer.MAX_VALUE), getHeaderHeight());
        }
    }
}
