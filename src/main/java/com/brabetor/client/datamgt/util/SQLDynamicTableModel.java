/*
 * Adapts a single Result to a Swing table model. The row count comes from the result's line count,
 * the column count and names come from its data wrapper metadata, and cells come from its rows.
 * Each accessor returns 0 or null when the result, its wrapper or the needed part is null.
 */
package com.brabetor.client.datamgt.util;

import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Row;

import javax.swing.table.AbstractTableModel;

/**
 * Dynamic table model class for SQL renderer
 */
class SQLDynamicTableModel extends AbstractTableModel {

	private Result result = null;

	/**
	 * Constructor
	 * 
	 * @param r
	 */
	SQLDynamicTableModel(Result r) {
		result = r;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		int size = 0;
		if (result != null) {
			// The row count comes from getNumberOfLine, not from the rows array, so getValueAt
			// needs the array to hold at least that many entries.
			size = result.getNumberOfLine();
		}
		return size;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object ov = null;
		if (result != null) {
			if (result.getDataWrapper() != null) {
				if (result.getDataWrapper().getRows() != null) {
					Row[] rows = result.getDataWrapper().getRows();
					if (rows[rowIndex] != null) {
						// Row values are 1-based like the metadata, so table column 0 reads value
						// 1, column 1 reads value 2, and so on.
						ov = rows[rowIndex].getValue(columnIndex + 1);
					}
				}
			}
		}
		return ov;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		int size = 0;
		if (result != null) {
			if (result.getDataWrapper() != null && result.getDataWrapper().getMetaData() != null) {
				size = result.getDataWrapper().getMetaData().getColumnCount();
			}
		}

		return size;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		String name = null;

		if (result != null) {
			if (result.getDataWrapper() != null) {
				if (result.getDataWrapper().getMetaData() != null) {
					// columns index begin at 1
					name = result.getDataWrapper().getMetaData().getColumnName(column + 1);
				}
			}
		}

		return name;
	}

}
