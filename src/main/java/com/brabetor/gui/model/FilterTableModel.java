/*
 * Presents a filtered view of a wrapped table model. indexesList maps each visible row to a row of
 * the underlying model, and reads and writes go through that map. The map is rebuilt when the
 * model or filter is replaced, when the filter announces a change, and on insert, delete and broad
 * update events from the model. Single-row updates are translated to the visible row instead of
 * rebuilding the map.
 */
package com.brabetor.gui.model;

import com.brabetor.gui.event.TableFilterEvent;
import com.brabetor.gui.event.TableFilterListener;
import com.brabetor.gui.table.TableFilter;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterTableModel extends TableMap implements TableFilterListener {
    private static final Log log =
            LogFactory.getLog(FilterTableModel.class);

    /**
     * Holds Integer model-row indexes in ascending order, and its size is the visible row count.
     */
    private final ArrayList indexesList = new ArrayList();

    private TableFilter filter;

    public FilterTableModel() {
        super();
    }

    public FilterTableModel(TableModel model) {
        setModel(model);
    }

    public void setFilter(TableFilter filter) {
        // Detaches from the previous filter so that it stops sending events to this model.
        if (this.filter != null) {
            this.filter.removeTableFilterListener(this);
        }
        this.filter = filter;
        if (filter != null) {
            // Removing the listener first keeps it from being registered twice when the same
            // filter is set again.
            filter.removeTableFilterListener(this);
            filter.addTableFilterListener(this);
        }
        reallocateIndexes();
    }

    public void setModel(TableModel model) {
        super.setModel(model);
        reallocateIndexes();
    }

    public void setValueAt(Object value, int row, int col) {
        // row is a visible row, and it is translated to its model row before the write is
        // delegated.
        int index = (Integer) indexesList.get(row);
        model.setValueAt(value, index, col);
    }

    public TableFilter getFilter() {
        return filter;
    }

    public int getRowCount() {
        return indexesList.size();
    }

    public Object getValueAt(int row, int col) {
        int index = (Integer) indexesList.get(row);
        return model.getValueAt(index, col);
    }

    /**
     * Gives the model row behind a visible row. For example, if the filter kept model rows 0 and
     * 3, visible row 1 gives 3.
     */
    public int getRowIndex(int row) {
        return (Integer) indexesList.get(row);
    }

    public void filterChanged(TableFilterEvent evt) {
        if (evt.getSource() instanceof TableFilter) {
            TableFilter filter = (TableFilter) evt.getSource();
            // setFilter rebuilds the index map from the filter's current state.
            setFilter(filter);
        }
        // A bare TableModelEvent tells listeners that any row may have changed.
        tableChanged(new TableModelEvent(this));
    }

    public void tableChanged(TableModelEvent e) {
        log.debug(getClass() + ".tableChanged:" + e);
        int type = e.getType();
        int first = e.getFirstRow();
        int last = e.getLastRow();
        // Integer.MAX_VALUE as last row means "all rows changed"
        if (type == TableModelEvent.UPDATE && first != TableModelEvent.HEADER_ROW && last != Integer.MAX_VALUE) {
            // A single updated model row is looked up in the map. With map [0, 3], an update to
            // model row 3 fires visible row 1, and a row the filter hides fires nothing.
            if (first == last) {
                for (int i = 0; i < indexesList.size(); i++) {
                    if (((Integer) indexesList.get(i)).intValue() == first) {
                        fireTableChanged(new TableModelEvent(this, i, i, e.getColumn(), type));
                        return;
                    }
                }
            } else {
                // A multi-row update refreshes the whole visible range instead of mapping each
                // row.
                fireTableChanged(new TableModelEvent(this, 0, getRowCount(), e.getColumn(), type));
                return;
            }
        } else if (type == TableModelEvent.INSERT || type == TableModelEvent.DELETE || type == TableModelEvent.UPDATE) {
            // The map is rebuilt first, so the row count and mapping are current before the
            // superclass handles the event.
            reallocateIndexes();
            super.tableChanged(e);
        }
    }

    private void reallocateIndexes() {
        int row = 0;
        int rowCount = model.getRowCount();
        indexesList.clear();
        // Walks every model row. With no filter, every row is kept; otherwise only the rows the
        // filter accepts are kept.
        while (row < rowCount) {
            if (filter != null) {
                if (filter.filter(model, row)) {
                    indexesList.add(row);
                }
            } else {
                indexesList.add(row);
            }
            row++;
        }
    }

}
