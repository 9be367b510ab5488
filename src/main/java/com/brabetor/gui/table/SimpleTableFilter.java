package com.brabetor.gui.table;

import javax.swing.table.TableModel;

/**
 * A one predicate filter, simple extension of {@link AbstractTableFilter}.
 */
public class SimpleTableFilter extends AbstractTableFilter {
    /**
     * When null, every row passes the filter.
     */
    private TablePredicate predicate;

    /**
     * Sets the predicate and notifies the filter listeners.
     */
    public void setPredicate(TablePredicate predicate) {
        this.predicate = predicate;
        // Fires even when the same predicate is set again, so listeners refilter on every call.
        fireFilterChanged();
    }

    public boolean filter(TableModel tm, int r) {
        if (predicate != null)
            return predicate.evaluateRow(tm, r);
        else
            return true;
    }
}
