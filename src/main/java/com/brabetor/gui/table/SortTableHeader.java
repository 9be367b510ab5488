/*
 * Column header that installs a SortHeaderRenderer on every column of its column model, at
 * construction and whenever the model is replaced, and turns mouse input into sorting and
 * auto-sizing. A single plain left press inside a cell, away from its 3-pixel edges, asks the
 * table's TableSorter to sort by that column. This happens only for a sortable GUITable whose
 * model is a TableSorter. A plain left double click near a column's right edge widens that column
 * to its widest rendered cell plus 10 pixels. Every event is then passed to the superclass, so the
 * standard dragging and resizing keep working.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.GUITable;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.model.TableSorter;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sorts the table when a column header of a GUITable is clicked.
 */
public class SortTableHeader extends JTableHeader {

    public SortTableHeader(TableColumnModel cm) {
        super(cm);
        applyTableHeaderRenderer(cm);
    }

    public void setColumnModel(TableColumnModel cm) {
        super.setColumnModel(cm);
        applyTableHeaderRenderer(cm);
    }

    void applyTableHeaderRenderer(TableColumnModel cm) {
        // One renderer instance is shared by all columns present when this runs; each of them is
        // also made resizable.
        TableCellRenderer tcr = createDefaultRenderer();
        for (int columnIndex = 0; columnIndex < cm.getColumnCount(); columnIndex++) {
            TableColumn aColumn = cm.getColumn(columnIndex);
            aColumn.setHeaderRenderer(tcr);
            aColumn.setResizable(true);
        }// for c
    }

    public JToolTip createToolTip() {
        MultiLineToolTip toolTip = new MultiLineToolTip();
        toolTip.setComponent(this);
        return toolTip;
    }

    protected TableCellRenderer createDefaultRenderer() {
        return new SortHeaderRenderer();
    }

    protected void processMouseEvent(MouseEvent e) {
        // The modifiers must equal BUTTON1_MASK exactly, so a press with Shift or Ctrl held down
        // neither sorts nor resizes.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
            // sort table column only works if current table is a guitable
            if (getTable() instanceof GUITable) {
                sortTableBasedOnGuiTable(e);
            }
        }
        // resize column according to contents width
        else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
            resizeAllColumnOnDoubleClickOnOneColumn(e);
        }
        // Runs for sort and resize clicks too, so the header's own column drag and edge resize
        // still take place.
        super.processMouseEvent(e);
    }// processMouseEvent

    private void sortTableBasedOnGuiTable(MouseEvent e) {
        GUITable table = (GUITable) getTable();
        // sort only if guitabelmodel loaded
        if (table.isSortable() && table.getModel() instanceof TableSorter) {
            TableSorter sorter = (TableSorter) table.getModel();

            int viewColumn = columnAtPoint(e.getPoint());
            if (viewColumn != -1) {
                Rectangle d = getHeaderRect(viewColumn);
                int colModel = table.convertColumnIndexToModel(viewColumn);
                // check if clicked on edge
                int x = e.getX() - d.x;
                // For a cell at x 100 with width 80, a click at 101 gives 1 and one at 178 gives
                // 78, which is at least 77, so both are ignored. These edge zones are where the
                // column resize handle sits.
                if (x < 3 || d.getWidth() - 3 <= x) {
                    // wrong click
                } else { // ok
                    // A newly clicked column always starts ascending; clicking the current sort
                    // column again reverses its direction.
                    boolean sortAscending = true;
                    // reset ascending otherwise new column
                    if (sorter.getSortColumn() == colModel)
                        sortAscending = !sorter.getAscending(colModel);
                    sorter.sortByColumn(colModel, sortAscending);
                }
            }// if
        }// if
    }

    private void resizeAllColumnOnDoubleClickOnOneColumn(MouseEvent e) {
        int col = columnAtPoint(e.getPoint());

        if (col != -1) {
            // get column
            Rectangle d = getHeaderRect(col);
            int x = e.getX() - d.x;
            // A click within 3 pixels of a cell's left edge is treated as a click on the border
            // with the previous column. For column 0 this gives -1, which the col >= 0 check below
            // rejects.
            if (x < 3) { // clicked on very left position of a cell
                col--;
                d = getHeaderRect(col);
                x = e.getX() - d.x;
            }// if
            int right = (int) (d.getWidth() - 3);
            // Only resizes when the click is within 3 pixels of the chosen column's right edge.
            if (col >= 0 && right <= x) { // make current column wide
                TableColumn aColumn = getColumnModel().getColumn(col);
                JTable table = getTable();
                int colWidth = 0;
                // Renders every row to measure it, so the cost grows with the row count. The width
                // is the largest preferred width of the renderer component.
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (table.getValueAt(i, col) != null) {
                        Object aValue = table.getValueAt(i, col);
                        if (aValue != null) {
                            TableCellRenderer rd = table.getCellRenderer(i, col);
                            Component rdc = rd.getTableCellRendererComponent(table, aValue, false, false, i, col);
                            colWidth = Math.max(colWidth, (int) (rdc.getPreferredSize().getWidth()));
                        }// rdc
                    }// aValue
                }

                // If no row has a non-null value, or every rendered width is 0, the column is left
                // unchanged. Otherwise the column's preferred and actual widths both get 10 pixels
                // of padding.
                if (colWidth != 0) {
                    aColumn.setPreferredWidth(colWidth + 10);
                    aColumn.setWidth(colWidth + 10);
                }

            }// x
        }// if
    }
}
