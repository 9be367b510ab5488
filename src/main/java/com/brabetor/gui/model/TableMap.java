/*
 * Delegation layer between a table and its data model: setModel must run before any cell or column
 * lookup, since only the row and column counts allow an unset model, reporting 0. The map listens
 * to the model it wraps, and each event from that model is re-fired unchanged to this map's own
 * listeners, so the event's source stays the wrapped model.
 */
package com.brabetor.gui.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model placed over another one: it hands every call to the wrapped model and passes its
 * events on. Subclasses change the rows seen (filtering, sorting).
 */
public class TableMap extends AbstractTableModel implements TableModelListener {

    protected TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(final TableModel model) {
        // Detaching from the previous model stops its events from reaching this map after a swap;
        // otherwise both models would drive the same listeners.
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        model.addTableModelListener(this);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return model.getValueAt(row, column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        model.setValueAt(value, row, column);
    }

    @Override
    public int getRowCount() {
        return model == null ? 0 : model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return model.isCellEditable(row, column);
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        fireTableChanged(e);
    }
}
