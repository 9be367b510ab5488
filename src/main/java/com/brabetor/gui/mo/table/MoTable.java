package com.brabetor.gui.mo.table;

import javax.swing.table.TableModel;

/**
 * Table view over managed objects, with column lookup and sorting support.
 */
public interface MoTable {

    Column getColumn(int columnIndex);

    /**
     * Takes a model index, whereas getColumn takes a view index.
     */
    Column getColumnFromModelIndex(int modelColumnIndex);

    boolean isSortable();

    boolean isColumnSortable(int col);

    String getColumnNameWithGroups(int colIdx);

    /**
     * Provides a full model of the data displayed in the table.
     */
    FullMoModel getMoModel();

    Sorter getSorter();

    public interface FullMoModel {
        /**
         * withIdentifier chooses whether the built model includes identifiers.
         */
        TableModel createFullModel(boolean withIdentifier);
    }

    public interface Sorter {
        /**
         * Sort table data according to the specified column.
         * Uses the previous sort order.
         */
        void moSetSort(int column);

        /**
         * Sort table data according to the specified column.
         */
        void moSetSort(int column, boolean up);

        /**
         * @return The last column sorted or the first column is none was sorted.
         */
        int getLastColumnSorted();

        /**
         * @return whether the table data is sorted in ascending order.
         */
        boolean isAscending();

        /**
         * Null object for unsortable tables: sort calls do nothing, and the last sorted column is
         * 0, descending.
         */
        public static final Sorter NULL = new Sorter() {
            public void moSetSort(int column) {
            }

            public void moSetSort(int column, boolean up) {
            }

            public int getLastColumnSorted() {
                return 0;
            }

            public boolean isAscending() {
                return false;
            }
        };
    }
}
