/*
 * A table that wraps whatever model it is given in a FilterTableModel driven by a fresh
 * SimpleTableFilter, with this table registered as the filter's listener. applyFilter passes a
 * predicate to that filter.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.FilterTableModel;

import javax.swing.table.TableModel;

public class FilterTable extends GUITable {

    private SimpleTableFilter filter;

    @Override
    public void setModel(TableModel model) {
        // Each call builds a new wrapper and a new filter, so any predicate applied earlier does
        // not carry over to the new model.
        final FilterTableModel filterModel = new FilterTableModel(model);
        super.setModel(filterModel);
        filter = new SimpleTableFilter();
        filter.addTableFilterListener(this);
        filterModel.setFilter(filter);
    }
    
    public void applyFilter(TablePredicate predicate) {
        // Until setModel has run there is no filter, and the predicate is ignored.
        if(filter != null) {
            filter.setPredicate(predicate);
        }
    }
    
}
