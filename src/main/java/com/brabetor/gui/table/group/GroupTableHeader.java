/*
 * Draws a table header in two bands so that runs of columns can sit under a shared group caption.
 * The top third of the height belongs to groups and the lower two thirds to grouped columns, while
 * ungrouped columns take the full height. Groups are registered with addGroupTableColumn and
 * looked up per column, and the hit test, the header rectangles and the installed GroupTableUI all
 * consult them. When a column that belongs to a group is added, it is moved next to its group's
 * other members. A left press sorts a GUITable backed by a TableSorter, and a double click on a
 * column edge sizes that column to its contents.
 */
package com.brabetor.gui.table.group;

import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.SortHeaderRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Enhanced table header to allow multiple columns to be grouped together with a
 * common name.
 */
public class GroupTableHeader extends JTableHeader {

    /**
     * Holds the registered groups in insertion order; when a column matches more than one group,
     * the earliest one wins in getGroup.
     */
    private final Vector columnGroups = new Vector();

    /**
     * Creates the header for the given column model.
     * 
     * @param cm the column model
     */
    public GroupTableHeader(TableColumnModel cm) {
        // With the fixed height of 60, the group band is 20 pixels tall and grouped column headers
        // are 40 tall.
        super(cm);
        // Set the UI
        this.setUI(new GroupTableHeaderUI());
        // The columnWidthSize here is simply a big number.
        this.setPreferredSize(new Dimension(10000, 60));
    }

    public void setTable(JTable table) {
        // The table's UI is replaced before super.setTable, so the table already uses GroupTableUI
        // when the header is attached; a null table only detaches.
        if (table != null) {
            com.brabetor.gui.table.group.GroupTableUI groupTableUI = new com.brabetor.gui.table.group.GroupTableUI();
            table.setUI(groupTableUI);
        }
        super.setTable(table);
    }

    /**
     * Returns the number of GroupTableColumns in the table.
     */
    public int getGroupTableColumnCount() {
        return columnGroups.size();
    }

    public void reset() {
        // Only the group list is cleared; the columns stay in the model and go back to full-height
        // headers.
        columnGroups.clear();
    }

    /**
     * @param groupIndex
     * @return the group at this index, null if there is not a group at this
     * index
     */
    public GroupTableColumn getGroupTableColumn(int groupIndex) {
        if (groupIndex >= 0 && groupIndex < columnGroups.size()) {
            return (GroupTableColumn)columnGroups.get(groupIndex);
        }
        return null;
    }

    Rectangle getGroupHeaderRect(GroupTableColumn gColumn) {
        // The band starts at the first member's left edge and takes the summed member widths, so
        // members 80 and 120 wide starting at x=50 give x=50 and width 200. A group with no member
        // in the model gets x=0 and width 0.
        Rectangle r = new Rectangle();
        r.y = 0;
        r.height = getHeight() / 3;
        boolean first = true;
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn aColumn = getColumnModel().getColumn(i);
            if (gColumn.containsTableColumn(aColumn)) {
                Rectangle cellRect = getHeaderRect(i);
                r.width += cellRect.width;
                if (first) {
                    r.x = cellRect.x;
                    first = false;
                }
            }
        }
        // The group's own width is brought in line with its members each time its rectangle is
        // computed.
        gColumn.setWidth((int)r.getWidth());
        return r;
    }

    public Rectangle getHeaderRect(int column) {
        Rectangle r = super.getHeaderRect(column);
        // For a 60-pixel header, a grouped column starts at y=20 and is 40 tall.
        if (isTableColumnGroupped(column)) {
            r.y = getHeight() / 3;
            r.height = (getHeight() * 2) / 3;
        }
        else {
            r.y = 0;
            r.height = getHeight();
        }
        return r;
    }

    public Rectangle getHeaderRect(TableColumn aColumn) {
        // Groups are not in the column model, so their rectangle is built from their members.
        // Other columns are found by identity and give null when absent.
        if (aColumn instanceof GroupTableColumn) {
            return getGroupHeaderRect((GroupTableColumn)aColumn);
        }
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (aColumn == getColumnModel().getColumn(i)) {
                return getHeaderRect(i);
            }
        }
        return null;
    }

    /**
     * Method to get column at the given point
     */
    public TableColumn getColumnAtPoint(Point p) {
        // getColumnIndexAtX gives -1 for points outside every column.
        int column = getColumnModel().getColumnIndexAtX(p.x);
        if (column == -1) {
            return null;
        }
        // Hits on a grouped column above one third of the height resolve to the group, where its
        // band ends.
        if (isTableColumnGroupped(column) && p.y < getHeight() / 3) {
            return getGroup(column);
        }
        else {
            return getColumnModel().getColumn(column);
        }
    }

    boolean isTableColumnGroupped(int columnIndex) {
        GroupTableColumn gColumn = getGroup(columnIndex);
        return gColumn != null ? true : false;
    }

    /**
     * Get the ColumnGroup for the column at the given index
     */
    public GroupTableColumn getGroup(int columnIndex) {
        // The index must be a valid view index, since getColumn is called before any group is
        // checked.
        TableColumn aColumn = getColumnModel().getColumn(columnIndex);
        for (int i = 0; i < columnGroups.size(); i++) {
            GroupTableColumn gColumn = (GroupTableColumn)columnGroups.get(i);
            if (gColumn.containsTableColumn(aColumn)) {
                return gColumn;
            }
        }
        return null;
    }

    public Vector getTableColumns(GroupTableColumn gColumn) {
        Vector v = new Vector();
        Enumeration enumeration = getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            if (gColumn.containsTableColumn(aColumn)) {
                v.add(aColumn);
            }
        }
        return v;
    }

    public int getTableColumnCount(GroupTableColumn gColumn) {
        Enumeration enumeration = getColumnModel().getColumns();
        int count = 0;
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            if (gColumn.containsTableColumn(aColumn)) {
                count++;
            }
        }
        return count;
    }

    public void addGroupTableColumn(GroupTableColumn columnGroup) {
        // Adding a group moves no existing column. It only affects later layout and hit tests, and
        // processColumnGroup runs only for columns added afterwards.
        columnGroups.add(columnGroup);
    }

    public void columnAdded(TableColumnModelEvent e) {
        // getToIndex is the new column's view position, which is the last index after an append.
        processColumnGroup(e.getToIndex());
    }

    protected TableCellRenderer createDefaultRenderer() {
        SortHeaderRenderer renderer = new SortHeaderRenderer();
        renderer.setGroupable(true);
        return renderer;
    }

    protected void processMouseEvent(MouseEvent e) {
        // The modifiers must equal BUTTON1_MASK exactly, so a click with Shift or Ctrl held
        // neither sorts nor sizes.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // mouse pressed
            if ((e.getClickCount() == 1)
                && (e.getModifiers() == InputEvent.BUTTON1_MASK)) {
                // left click -> sort table
                if (this.getTable() instanceof GUITable) {
                    sortTableBasedOnGuiTable(e);
                }
            }

        }
        else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            // mouse clicked
            if ((e.getClickCount() == 2)
                && (e.getModifiers() == InputEvent.BUTTON1_MASK)) {
                // double left click -> auto size columns
                int col = columnAtPoint(e.getPoint());
                if (col != -1) {
                    Rectangle rect = getHeaderRect(col);
                    int dx = e.getX() - rect.x;
                    // A click within 3 pixels of a column's left edge counts as a click on the
                    // right edge of the column before it. For example, x=102 on a column starting
                    // at 100 sizes the previous column.
                    if (dx < 3 && col > 0) {
                        // click on the boundary
                        col--;
                        rect = getHeaderRect(col);
                        dx = e.getX() - rect.x;
                    }
                    // Check if click rightside of column boundary
                    if (rect.getWidth() - 3 <= dx) {
                        // Get Column and size it
                        TableColumn aColumn = getColumnModel().getColumn(col);
                        JTable table = getTable();
                        int width = 0;
                        // The width is the largest rendered preferred width among non-null cells;
                        // the header caption itself is not measured.
                        for (int i = 0; i < table.getRowCount(); i++) {
                            if (table.getValueAt(i, col) != null) {
                                Object aValue = table.getValueAt(i, col);
                                TableCellRenderer renderer = table
                                    .getCellRenderer(i, col);
                                width = Math.max(width, (int)renderer
                                    .getTableCellRendererComponent(table,
                                        aValue, false, false, i, col)
                                    .getPreferredSize().getWidth());
                            }
                        }
                        // When every cell is null or renders zero wide, the width is left as it
                        // was. Otherwise 4 pixels of padding are added, so a widest cell of 96
                        // gives 100.
                        if (width != 0) {
                            aColumn.setPreferredWidth(width + 4);
                            aColumn.setWidth(width + 4);
                        }
                    }
                }
            }
        }
        // The event is still passed on, so registered mouse listeners, including the header UI's,
        // receive it after the sorting or sizing.
        super.processMouseEvent(e);
    }

    private void sortTableBasedOnGuiTable(MouseEvent e) {
        GUITable table = (GUITable)this.getTable();
        // Sorting needs a sortable table whose model is a TableSorter; with any other model the
        // press does nothing here.
        if (table.isSortable() && table.getModel() instanceof TableSorter) {
            TableSorter sorter = (TableSorter)table.getModel();
            int colView = columnAtPoint(e.getPoint());
            if (colView != -1) {
                Rectangle rect = getHeaderRect(colView);
                int colModel = table.convertColumnIndexToModel(colView);
                int dx = e.getX() - rect.x;
                // The 3-pixel margins at each edge are left for resizing, so only presses between
                // them sort.
                if (3 <= dx && dx < rect.getWidth() - 3) {
                    // pointer hit the column header text -> sort
                    boolean ascending = true;
                    // The view index is converted to a model index. Pressing the current sort
                    // column flips its direction, and any other column starts ascending.
                    if (sorter.getSortColumn() == colModel) {
                        ascending = !sorter.getAscending(colModel);
                    }
                    sorter.sortByColumn(colModel, ascending);
                }
            }
        }
    }

    void processColumnGroup(int column) {
        TableColumnModel cModel = getColumnModel();
        if (column >= 0 && column < cModel.getColumnCount()) {
            GroupTableColumn gColumn = getGroup(column);
            // Return if the column is a single column rather than group
            if (gColumn == null) {
                return;
            }
            Enumeration lastColumn = cModel.getColumns();
            int firstColumn = -1;
            boolean more = true;
            // The loop leaves firstColumn at the last member of the first run of group members,
            // because it stops at the first non-member after a member. For example, with members
            // at 2 and 3, a non-member at 4 and the new member at 5 in six columns, it ends at 3.
            for (int i = 0; more && lastColumn.hasMoreElements(); i++) {
                TableColumn aColumn = (TableColumn)lastColumn.nextElement();
                if (gColumn.containsTableColumn(aColumn)) {
                    firstColumn = i;
                }
                else {
                    if (firstColumn != -1) {
                        more = false;
                    }
                }
            }
            // No move needed if the column is already the last of its group
            if (firstColumn == column) {
                return;
            }
            // wind the most right column after the columnGroup
            if (firstColumn < cModel.getColumnCount() - 1) {
                firstColumn++;
            }
            // Now do the move
            cModel.moveColumn(column, firstColumn);
        }
    }
}
