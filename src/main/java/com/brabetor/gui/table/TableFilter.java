package com.brabetor.gui.table;

import com.brabetor.gui.event.TableFilterListener;

import javax.swing.table.TableModel;

/**
 * Filters row in a GUITable. The easiest way to implement a Filter is 
 * to subclass {@link AbstractTableFilter} or {@link SimpleTableFilter}. It's  
 * only necessary to override {@link #filter(TableModel, int)} because 
 * firing of the filter events is already implemented. 
 */
public interface TableFilter {
    /**
     * Registers a listener notified when the filter changes.
     */
    void addTableFilterListener(TableFilterListener listener);

    void removeTableFilterListener(TableFilterListener listener);

    /**
     * Returns true to keep row r of the model, false to hide it.
     */
    boolean filter(TableModel tm, int r);
}
