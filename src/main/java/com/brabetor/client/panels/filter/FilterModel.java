/*
 * Table-like data source for filtering: access to cells and columns, a per-row boolean mask that
 * can be set and read back, a reset, and change listeners.
 */
package com.brabetor.client.panels.filter;

import javax.swing.event.ChangeListener;

public interface FilterModel {

    void resetFilter();

    void setFilteredRows(boolean[] filteredRows);

    boolean[] getFilteredRows();

    int getModelRowCount();

    Object getModelValueAt(int row, int column);

    Class getColumnClass(int column);

    int getColumnCount();

    String getColumnName(int column);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

}
