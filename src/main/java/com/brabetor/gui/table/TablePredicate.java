package com.brabetor.gui.table;

import com.brabetor.gui.util.Predicate;

/**
 * TablePredicate is an extension of Predicate in which
 * it is possible to know the current row index.
 *
 */
public abstract class TablePredicate implements Predicate {
	/**
	 * Holds the row of the last evaluateRow call. The value is shared state, so one instance
	 * should not be used from two threads at the same time.
	 */
	private int rowIndex;
	
	/**
	 * Constructor.
	 */
	protected TablePredicate() {
		super();
	}
	
	/**
	 * @return The row index in the table.
	 */
	public int getRowIndex() {
		return rowIndex;
	}
	
	/**
	 * @param obj The current object, row.
	 * @param rowIndex The current row index.
	 * @return the result of evaluating the object
	 */
	public boolean evaluateRow(Object obj, int rowIndex) {
		// The row index is stored before evaluate() runs, so getRowIndex() gives the current row
		// while evaluate() is running.
		this.rowIndex = rowIndex;
		return evaluate(obj);
	}
	
}
