/*
 * Static helpers for JTable column widths. They can lock a column at a fixed width (minimum =
 * maximum = preferred), set only a preferred width, or measure text and cell content and clamp the
 * result through a ColumnWidthChecker. For tables backed by a MoTable, resizeColumns first lets
 * the table size all its columns. A visitor then locks button, containment and icon columns and
 * raises default and editable columns to a minimum. registerAutoResizeOnDoubleClick turns off
 * automatic resizing and installs a listener that fits a column to its header and cell content on
 * a double-click at a header border.
 */
package com.brabetor.gui.mo.utils;

import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableUtils {

    /**
     * Fixes the width of an icon table column.
     */
    public static void resizeIconColumn(JTable table, int columnIndex) {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	setColumnWidths(column, 20);
    }

    /**
     * Fixes the width of a date table column.
     */
    public static void resizeDateColumn(JTable table, int columnIndex) {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	setColumnWidths(column, 100);
    }

    /**
     * Sets only the preferred width, so the user can still drag the column to another size.
     */
    public static void resizeColumn(JTable table, int columnIndex, int size) {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	column.setPreferredWidth(size);
    }

    public static void fixSizeColumn(JTable table, int columnIndex, int size) {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	setColumnWidths(column, size);
    }

    /**
     * Setting the minimum and maximum to the same value stops both user dragging and automatic
     * layout from changing the column.
     */
    public static void setColumnWidths(TableColumn column, int preferredWidth) {
        column.setPreferredWidth(preferredWidth);
	column.setMinWidth(preferredWidth);
	column.setMaxWidth(preferredWidth);
    }

    public static void setPreferredSize(JTable table, int columnIndex, int size) {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	column.setPreferredWidth(size);
    }

    /**
     * Lets the table compute its own widths first, so the per-kind rules below work on those
     * updated preferred widths.
     */
    public static void resizeColumns(JMoTable table, int defaultSize) {
	table.resizeAllColumns();
	resizeColumns(table, table, defaultSize);
    }

    public static void resizeColumns(JMoTreeTable table, int defaultSize) {
	table.resizeAllColumns();
	resizeColumns(table, table, defaultSize);
    }

    public static int computeNameWidth(String name, JTextArea labelForColumnResize) {
	return computeNameWidth(name, labelForColumnResize, ColumnWidthChecker.DEFAULT);
    }

    /**
     * Overwrites the text of the shared text area and reads its preferred size. The area's old
     * content is lost, and the measured width is padded and clamped by limitColumnWidth.
     */
    public static int computeNameWidth(String name, JTextArea labelForColumnResize, ColumnWidthChecker columnWidthChecker) {
	labelForColumnResize.setText(name);
	labelForColumnResize.revalidate();
	Dimension size = labelForColumnResize.getPreferredSize();
	return limitColumnWidth(size.getWidth(), columnWidthChecker);
    }

    /**
     * Returns null for an empty cell, so callers can skip it. Otherwise it renders the value as
     * unselected and unfocused and returns its clamped width.
     */
    public static Integer getColumnContentWidth(JTable table, int row, int column) {
	Object value = table.getValueAt(row, column);
	if (value == null) {
	    return null;
	}
	TableCellRenderer renderer = table.getCellRenderer(row, column);
	Component rendererComponent = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
	return limitColumnWidth(rendererComponent.getPreferredSize().getWidth(), ColumnWidthChecker.DEFAULT);
    }

    public static void selectFirstLine(JTable table) {
	if (table.getRowCount() > 0) {
	    table.setRowSelectionInterval(0, 0);
	}
    }

    /**
     * Adds 15 pixels of padding, except at the ends. Raw widths below the low bound give the
     * minimum width, and padded widths above the high bound give the maximum width. With DEFAULT:
     * 50 gives 75, 100 gives 115, and 190 pads to 205, which gives 200.
     */
    private static int limitColumnWidth(double width, ColumnWidthChecker columnWidthChecker) {
	if (width < columnWidthChecker.getColumnLowBound()) {
	    return columnWidthChecker.getColumnMinWidth();
	}
	if (width + 15 > columnWidthChecker.getColumnHiBound()) {
	    return columnWidthChecker.getColumnMaxWidth();
	}
	return (int) (width + 15);
    }

    /**
     * Walks the columns in view order and picks a sizing rule by the kind of column that each
     * one's model index maps to.
     */
    private static void resizeColumns(final JTable table, final MoTable moTable, final int defaultSize) {
	TableColumnModel columnModel = table.getColumnModel();
	for (int col = 0; col < columnModel.getColumnCount(); col++) {
	    TableColumn tableColumn = columnModel.getColumn(col);
	    // The column's model index is used, so this stays correct after columns are reordered.
	    Column moColumn = moTable.getColumnFromModelIndex(tableColumn.getModelIndex());
	    moColumn.visit(new Column.ColumnVisitor() {

		@Override
		public void acceptButtonColumn(JMoTableButtonColumn column) {
		    fixColumnSize(tableColumn);
		}

		@Override
		public void acceptContainmentColumn(JMoTableContainmentColumn column) {
		    fixColumnSize(tableColumn);
		}

		@Override
		public void acceptDefaultColumn(JMoTableDefaultColumn column) {
		    resizeColumn(tableColumn, defaultSize);
		}

		@Override
		public void acceptEditableColumn(JMoTableEditableColumn column) {
		    resizeColumn(tableColumn, defaultSize);
		}

		@Override
		public void acceptIconColumn(JMoTableIconColumn column) {
		    fixColumnSize(tableColumn);
		}

		// Only raises a width below defaultSize; wider columns keep their size.
		private void resizeColumn(TableColumn tableColumn, int defaultSize) {
		    int width = tableColumn.getPreferredWidth();
		    if (width < defaultSize) {
			tableColumn.setPreferredWidth(defaultSize);
		    }
		}

		// Locks the column at its current preferred width.
		private void fixColumnSize(TableColumn tableColumn) {
		    int width = tableColumn.getPreferredWidth();
		    tableColumn.setMinWidth(width);
		    tableColumn.setMaxWidth(width);
		}
	    });
	}

    }

    /**
     * The ideal width is the template text's pixel width plus twice the horizontal cell spacing
     * plus the row margin. Every column from startingColumn to the last gets it as its preferred
     * width; a startingColumn past the end changes nothing.
     */
    public static void resizeColumnsUsingTemplate(JMoTable table, int startingColumn, String textTemplate) {
	JLabel template = new JLabel(textTemplate);
	FontMetrics fontMetrics = template.getFontMetrics(template.getFont());
	int idealWidth = fontMetrics.stringWidth(template.getText()) + table.getIntercellSpacing().width * 2 + table.getRowMargin();
	for (int column = startingColumn; column < table.getColumnCount(); column++) {
	    resizeColumn(table, column, idealWidth);
	}
    }

    /**
     * Limits used by limitColumnWidth: a raw width under the low bound yields the minimum width,
     * and a padded width over the high bound yields the maximum width.
     */
    public interface ColumnWidthChecker {
	int getColumnMinWidth();

	int getColumnLowBound();

	int getColumnMaxWidth();

	int getColumnHiBound();

	ColumnWidthChecker DEFAULT = new ColumnWidthChecker() {
	    @Override
	    public int getColumnMinWidth() {
		return 75;
	    }

	    @Override
	    public int getColumnLowBound() {
		return 60;
	    }

	    @Override
	    public int getColumnMaxWidth() {
		return 200;
	    }

	    @Override
	    public int getColumnHiBound() {
		return 200;
	    }
	};
    }

    /**
     * Header mouse listener that fits a column to its widest content. It reacts to a press with a
     * click count above one while the header shows an east or west resize cursor, which means the
     * pointer is on a column border.
     */
    private static class WidthAdjuster extends MouseAdapter {
	private static final Cursor EAST = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	private static final Cursor WEST = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
	/**
	 * Shifting the point 5 pixels left makes a press on a border resolve to the column on its
	 * left.
	 */
	private static final int EPSILON = 5;
	private final JTable table;

	private WidthAdjuster(JTable table) {
	    this.table = table;
	    table.getTableHeader().addMouseListener(this);
	}

	@Override
	public void mousePressed(MouseEvent evt) {
	    if (evt.getClickCount() > 1 && usingResizeCursor()) {
		int leftColumn = getLeftColumn(evt.getPoint());

		int maxWidth = getHeaderWidth(leftColumn); // get max width in
		// header
		for (int row = 0; row < table.getRowCount(); row++) {
		    // Cell widths arrive already padded and clamped to 75..200 by the DEFAULT checker,
		    // while the header width is not clamped. As a result, only the header can push the
		    // column past 200.
		    Integer columnContentWidth = getColumnContentWidth(table, row, leftColumn);
		    if (columnContentWidth != null) {
			maxWidth = Math.max(maxWidth, columnContentWidth);
		    }
		}
		maxWidth += 10;
		TableColumn column = table.getColumnModel().getColumn(leftColumn);
		column.setPreferredWidth(maxWidth);
		// Sets the current width as well as the preferred one, so the column changes at once under
		// AUTO_RESIZE_OFF.
		column.setWidth(maxWidth);
	    }
	}

	private int getHeaderWidth(int leftColumn) {
	    TableColumn tableColumn = table.getColumnModel().getColumn(leftColumn);
	    TableCellRenderer tableCellRenderer = tableColumn.getHeaderRenderer();
	    if (tableCellRenderer == null) {
		tableCellRenderer = table.getTableHeader().getDefaultRenderer();
	    }
	    Object obj = tableColumn.getHeaderValue();
	    // Row and column 0 are passed only because the renderer call needs them; the header value
	    // is what gets measured.
	    Component comp = tableCellRenderer.getTableCellRendererComponent(table, obj, false, false, 0, 0);
	    return comp.getPreferredSize().width;
	}

	private boolean usingResizeCursor() {
	    Cursor cursor = table.getTableHeader().getCursor();
	    return cursor.equals(EAST) || cursor.equals(WEST);
	}

	private int getLeftColumn(Point point) {
	    point.x -= EPSILON; // Provides a tolerance for the boundary

	    return table.getTableHeader().columnAtPoint(point);
	}
    }

    /**
     * This method enables the automatic resizing of a JTable when mouse is
     * double-clicked on the header.
     * 
     * @param table
     *            the table to use
     */
    public static void registerAutoResizeOnDoubleClick(JTable table) {
	// With auto-resize off, the widths set by the listener are not shared out again across the
	// other columns.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	// The WidthAdjuster constructor already attaches it to the table header; this line also adds
	// it as a listener on the table itself.
	table.addMouseListener(new WidthAdjuster(table));
    }
}
