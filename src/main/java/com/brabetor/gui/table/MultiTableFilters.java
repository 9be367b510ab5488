package com.brabetor.gui.table;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.table.TableModel;

/**
 * Allows a list of predicate filter with an immediate feedback when values are
 * changes.
 */
public class MultiTableFilters extends AbstractTableFilter {

    /**
     * Maps each predicate to its enabled flag; stays null until the first addPredicate, and a null
     * map lets every row through.
     */
    Hashtable<TablePredicate, Boolean> predicates;

    @Override
    public boolean filter(TableModel tm, int r) {
	if (predicates != null) {
	    // a row passes only if every enabled predicate accepts it
	    Enumeration<TablePredicate> enumeration = predicates.keys();
	    boolean b = true;
	    while (enumeration.hasMoreElements()) {
		TablePredicate pred = enumeration.nextElement();
		// Disabled predicates are skipped, so a filter whose predicates are all disabled accepts
		// every row.
		boolean enabled = predicates.get(pred).booleanValue();
		if (enabled)
		    b &= pred.evaluateRow(tm, r);
	    }// while
	    return b;
	}// if
	return true;
    }

    /**
     * Adds a predicate to this MultiFilter
     */
    public void addPredicate(TablePredicate predicate, boolean enabled) {
	if (predicates == null)
	    predicates = new Hashtable<TablePredicate, Boolean>();
	// A null predicate is ignored, but the map is still created by the call above.
	if (predicate != null)
	    predicates.put(predicate, enabled);
    }

    /**
     * Changes the flag also firing tablefilterlistener
     */
    public void enabledPredicate(TablePredicate predicate, boolean enabled) {
	if (predicates != null) {
	    // Unknown predicates are ignored and no event is fired; only predicates already added can
	    // be toggled.
	    if (predicates.containsKey(predicate)) {
		predicates.put(predicate, enabled);
		fireFilterChanged();
	    }// if
	}// if
    }

}
