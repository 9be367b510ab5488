/*
 * Shows only the rows of a wrapped model whose value in each filtered column equals that column's
 * stored filter value. indexes holds the passing model row numbers in model order, and every
 * view-row access goes through it. setfilterAt narrows the current list, while resetFilter
 * rebuilds it from all model rows and reapplies every stored filter, as setModel does.
 */
package com.brabetor.client.components.deprecated.table;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

@Deprecated
public class FilterTableModel extends AbstractTableModel implements TableModelListener {

    protected AbstractTableModel model;
    protected final ArrayList<Integer> indexes = new ArrayList<Integer>();
    private final HashMap<Integer, Object> filterMap = new HashMap<Integer, Object>();

    public FilterTableModel() {
        // Starts with an empty DefaultTableModel so setModel can remove its listener from the
        // current model without a null check.
        model = new DefaultTableModel();
    }

    public void setModel(AbstractTableModel model) {
        this.model.removeTableModelListener(this);
        this.model = model;
        this.model.addTableModelListener(this);
        resetFilter();
        fireTableRowsInserted(0, getRowCount());
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        model.setValueAt(aValue, indexes.get(rowIndex), columnIndex);
    }

    /**
     * Only removes rows from the current list, so a new value for an already filtered column
     * brings back no rows the old value removed until resetFilter runs.
     */
    public void setfilterAt(int columnIndex, Object aValue) {
        filterMap.put(columnIndex, aValue);
        filter(columnIndex, aValue);
        fireTableRowsInserted(0, getRowCount());
    }

    public AbstractTableModel getModel() {
        return model;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return model.getColumnClass(columnIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        return indexes.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(indexes.get(rowIndex), columnIndex);
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return model.getValueAt(indexes.get(rowIndex), columnIndex);
    }

    @Override
    public int findColumn(String columnName) {
        return model.findColumn(columnName);
    }

    public void filtered() {
        fireTableRowsInserted(0, getRowCount());
    }


    @Override
    public void tableChanged(TableModelEvent e) {
        // Forwards the wrapped model's event unchanged; indexes are not rebuilt here.
        fireTableChanged(e);
    }

    public int convertRowFilterToModel(int rowIndex) {
        return indexes.get(rowIndex);
    }

    void resetFilter() {
        indexes.clear();
        for (int row = 0; row < model.getRowCount(); row++) {
            indexes.add(row);
        }
        // Filters stored for column numbers at or beyond the model's column count are not
        // reapplied.
        for (int col = 0; col < model.getColumnCount(); col++) {
            Object aValue = filterMap.get(col);
            filter(col, aValue);
        }
    }

    void filter(int columnIndex, Object aValue) {
        // A null value filters nothing, so storing null for a column drops its filter at the next
        // reset.
        if (aValue != null) {
            // Walks backwards so removing an entry does not shift entries not yet checked;
            // remove(int) drops by position. Column 0 values [A, B, A] filtered on A leave indexes
            // [0, 2].
            for (int row = getRowCount() - 1; row >= 0; row--) {
                Object mv = model.getValueAt(indexes.get(row), columnIndex);
                if (!aValue.equals(mv)) {
                    indexes.remove(row);
                }
            }

        }
    }
}
