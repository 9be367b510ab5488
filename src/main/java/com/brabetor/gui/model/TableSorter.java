package com.brabetor.gui.model;

import com.brabetor.gui.GUITable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of the wrapped model sorted on one column, ascending or descending. Row numbers
 * here are positions in the sorted order; {@link #getRowTranslation(int)} gives the row of the
 * wrapped model.
 */
public class TableSorter extends TableMap {

    /**
     * Modifiers of the click the table sends to sort a column ascending (descending: one less), as
     * MouseEvent.getModifiers() gives them back: only their six low (old modifier) bits.
     */
    private static final int ASCENDING_CLICK = Integer.MAX_VALUE & 0x3F;
    private static final int DESCENDING_CLICK = (Integer.MAX_VALUE - 1) & 0x3F;

    private int[] indexes = new int[0];
    private int sortColumn = -1;
    private final Map<Integer, Boolean> ascendingByColumn = new HashMap<>();

    public TableSorter(final TableModel model) {
        setModel(model);
    }

    @Override
    public void setModel(final TableModel model) {
        super.setModel(model);
        reallocateIndexes();
    }

    /**
     * The sorted column, or -1 before any sort.
     */
    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * The direction of the last sort of the column (ascending when it was never sorted).
     */
    public boolean getAscending(final int column) {
        return ascendingByColumn.getOrDefault(column, Boolean.TRUE);
    }

    /**
     * The row of the wrapped model shown at the row.
     */
    public int getRowTranslation(final int row) {
        return indexes[row];
    }

    public void sortByColumn(final int column) {
        sortByColumn(column, true);
    }

    public void sortByColumn(final int column, final boolean ascending) {
        sortColumn = column;
        ascendingByColumn.put(column, ascending);
        sort();
        fireTableChanged(new TableModelEvent(this));
    }

    private void sort() {
        if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
            return;
        }
        final boolean ascending = getAscending(sortColumn);
        final List<Integer> rows = new ArrayList<>(indexes.length);
        for (int index : indexes) {
            rows.add(index);
        }
        // A stable sort: equal rows keep their order.
        rows.sort((row1, row2) -> {
            final int result = compare(model.getValueAt(row1, sortColumn), model.getValueAt(row2, sortColumn));
            return ascending ? result : -result;
        });
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = rows.get(i);
        }
    }

    /**
     * Empty values first; values of one comparable class by their order; others by their text.
     */
    @SuppressWarnings("unchecked")
    private static int compare(final Object value1, final Object value2) {
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        if (value1 instanceof Comparable && value1.getClass().isInstance(value2)) {
            return ((Comparable<Object>) value1).compareTo(value2);
        }
        return value1.toString().compareTo(value2.toString());
    }

    private void reallocateIndexes() {
        final int rowCount = model.getRowCount();
        indexes = new int[rowCount];
        Arrays.setAll(indexes, i -> i);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return model.getValueAt(indexes[row], column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        model.setValueAt(value, indexes[row], column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return model.isCellEditable(indexes[row], column);
    }

    @Override
    public int getRowCount() {
        return indexes.length;
    }

    /**
     * The rows of the wrapped model changed: they are sorted again before the change is passed on.
     * Rows updated in place (a cell edited) keep their places until the next sort, as the table's
     * cell editors still name them by the row shown.
     */
    @Override
    public void tableChanged(final TableModelEvent e) {
        if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW
                || e.getLastRow() == Integer.MAX_VALUE) {
            reallocateIndexes();
            sort();
        } else {
            int first = Integer.MAX_VALUE;
            int last = -1;
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] >= e.getFirstRow() && indexes[i] <= e.getLastRow()) {
                    first = Math.min(first, i);
                    last = Math.max(last, i);
                }
            }
            if (last >= 0) {
                super.tableChanged(new TableModelEvent(this, first, last, e.getColumn()));
            }
            return;
        }
        super.tableChanged(e);
    }

    /**
     * Clicking a column header of the table sorts on that column, ascending (descending with shift).
     * A table of the application sorts through its own header, and asks a direction through the
     * modifiers of the click it sends.
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                final int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                final int column = table.convertColumnIndexToModel(viewColumn);
                if (e.getModifiers() == ASCENDING_CLICK || e.getModifiers() == DESCENDING_CLICK) {
                    sortByColumn(column, e.getModifiers() == ASCENDING_CLICK);
                } else if (!(table instanceof GUITable) && e.getClickCount() == 1) {
                    sortByColumn(column, !e.isShiftDown());
                }
            }
        });
    }
}
