/*
 * Presents a subset of a wrapped model's rows, chosen by a boolean array with one flag per model
 * row, and maps view rows back to model rows for reads, writes and editability. Until
 * setFilteredRows is called, or after resetFilter, there is no index array and each view row maps
 * to the same model row. Changes in the wrapped model are not re-fired as table events; they reach
 * ChangeListeners registered through the FilterModel methods.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.client.panels.filter.FilterModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

@Deprecated
public class DefaultFilterTableModel extends AbstractTableModel implements FilterModel, TableModelListener {

    private AbstractTableModel model;
    /**
     * Holds the caller's array as given, so getFilteredRows returns that same reference.
     */
    private boolean[] filteredRows;
    /**
     * Maps view row to model row; only the first rowCount entries are meaningful.
     */
    private int[] rowIndexes;

    /**
     * Number of visible rows, taken from the model at reset time and not recomputed when the model
     * fires changes.
     */
    private int rowCount = 0;


    public DefaultFilterTableModel(AbstractTableModel model) {
        setModel(model);
    }

    /**
     * Detaches from the previous model before attaching to the new one so its events stop
     * arriving, then clears any filter.
     */
    public void setModel(AbstractTableModel model){
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        this.model.addTableModelListener(this);
        resetFilter();
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        model.setValueAt(aValue, convertRowFilterToModel(rowIndex), columnIndex);
    }

    @Override
    public void setFilteredRows(boolean[] filtered) {
        this.filteredRows = filtered;

        rowCount = 0;
        rowIndexes = new int[filteredRows.length];

        // Packs the indexes of true flags in order: {true, false, true} gives rowIndexes [0, 2, 0]
        // and rowCount 2, so view row 1 maps to model row 2.
        for (int i = 0; i < filteredRows.length; i++) {
            if (filteredRows[i]) {
                rowIndexes[rowCount] = i;
                rowCount++;
            }
        }
        fireTableRowsInserted(0, rowCount);

        fireTableRowsInserted(0, rowCount);
    }

    public Class getColumnClass(int columnIndex) {
        return model.getColumnClass(columnIndex);
    }

    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public int getRowCount() {
        return rowCount;
    }

    public AbstractTableModel getModel(){
        return model;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(convertRowFilterToModel(rowIndex), columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return model.getValueAt(convertRowFilterToModel(rowIndex), columnIndex);
    }

    public boolean[] getFilteredRows() {
        return filteredRows;
    }

    /**
     * Reads the wrapped model directly by model row, ignoring the filter.
     */
    public Object getModelValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public int getModelRowCount() {
        return model.getRowCount();
    }

    public int findColumn(String columnName) {
        return model.findColumn(columnName);
    }

    public int convertRowFilterToModel(int rowIndex) {
        if (rowIndexes == null) {
            return rowIndex;
        }

        if(rowIndex > rowCount) return -1;
        return rowIndexes[rowIndex];
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        fireStateChanged();
    }

    @Override
    public void resetFilter() {
        filteredRows = null;
        rowCount = model.getRowCount();
        rowIndexes = null;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        // ChangeListeners share the inherited listener list with table model listeners, kept apart
        // by listener class.
        listenerList.add(ChangeListener.class, listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    void fireStateChanged() {
        ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }
}
