package com.brabetor.gui.mo.table.utils;

import com.brabetor.gui.mo.table.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

/**
 * Groups of columns of a table that are shown or hidden together. A hidden column is taken out of
 * the column model of the table; shown again, it goes back to the place it had.
 */
public class VisibilityGroups {

    /**
     * What the groups need from the table.
     */
    public interface TableModelInfoProvider {
        /**
         * The position of the column among the columns shown, or an exception when it is hidden.
         */
        int getColumnIndex(Column column);

        TableColumn getColumn(Column column);

        void addColumn(TableColumn tableColumn);

        void removeColumn(TableColumn tableColumn);

        void moveColumn(int id, int newPos);

        int getColumnCount();
    }

    private final TableModelInfoProvider provider;
    private final Map<Integer, List<Column>> columnsByGroup = new HashMap<>();
    /**
     * The hidden columns, with the table column taken out and the position it had.
     */
    private final Map<Column, HiddenColumn> hiddenColumns = new LinkedHashMap<>();

    public VisibilityGroups(final TableModelInfoProvider provider) {
        this.provider = provider;
    }

    public void addToVisibilityGroup(final Integer groupId, final Column column) {
        columnsByGroup.computeIfAbsent(groupId, id -> new ArrayList<>()).add(column);
    }

    /**
     * Shows or hides all the columns of the group; columns already in the asked state are left.
     */
    public void setVisible(final Integer groupId, final boolean isVisible) {
        final List<Column> columns = columnsByGroup.get(groupId);
        if (columns == null) {
            return;
        }
        if (isVisible) {
            // Columns come back in the order they were hidden, each at its former place.
            final List<Column> toShow = new ArrayList<>();
            for (Column hidden : hiddenColumns.keySet()) {
                if (columns.contains(hidden)) {
                    toShow.add(hidden);
                }
            }
            for (int i = toShow.size() - 1; i >= 0; i--) {
                final HiddenColumn hiddenColumn = hiddenColumns.remove(toShow.get(i));
                provider.addColumn(hiddenColumn.tableColumn);
                final int last = provider.getColumnCount() - 1;
                final int position = Math.min(hiddenColumn.position, last);
                if (position != last) {
                    provider.moveColumn(last, position);
                }
            }
        } else {
            for (Column column : columns) {
                if (hiddenColumns.containsKey(column)) {
                    continue;
                }
                final TableColumn tableColumn = provider.getColumn(column);
                final int position = provider.getColumnIndex(column);
                provider.removeColumn(tableColumn);
                hiddenColumns.put(column, new HiddenColumn(tableColumn, position));
            }
        }
    }

    private static final class HiddenColumn {
        private final TableColumn tableColumn;
        private final int position;

        private HiddenColumn(final TableColumn tableColumn, final int position) {
            this.tableColumn = tableColumn;
            this.position = position;
        }
    }
}
