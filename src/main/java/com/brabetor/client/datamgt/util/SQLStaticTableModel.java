/*
 * Gives one table row for each Result in a list, in three fixed columns. Column 0 is a status icon
 * label, column 1 is the request text, and column 2 is the line count on success or the SQL state
 * and message on failure. Column names come from the array passed to the constructor. A null list
 * gives no rows, and a null element gives a row of null cells.
 */
package com.brabetor.client.datamgt.util;

import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * static table model for SQL renderer
 */
class SQLStaticTableModel extends AbstractTableModel {

	private List results = null;

	private String[] cols = null;

	/**
	 * Constructor
	 * 
	 * @param columnNames
	 * @param res
	 */
	SQLStaticTableModel(String[] columnNames, List res) {
		cols = columnNames;
		results = res;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object ov = null;
		if (results != null) {
			// Each list element is cast to Result.
			Result result = (Result) results.get(rowIndex);
			if (result != null) {
				switch (columnIndex) {
				case 0:
					ov = getLabel(result.isSuccessfull());
					break;

				case 1:
					ov = result.getRequest();
					break;

				case 2:
					if (result.isSuccessfull()) {
						ov = result.getNumberOfLine();
					}
					else {
						// For example, SQL state "42000" and message "syntax error" give the text
						// "42000 syntax error".
						ov = result.getSQLState() + " " + result.getMessage();
					}
					break;

				// Only indices 0 to 2 are filled, so any extra column names get null cells.
				default:
					break;
				}
			}
		}
		return ov;
	}

	/**
	 * get the status label
	 * 
	 * @param value
	 * @return
	 */
	private JLabel getLabel(boolean value) {
		if (value) {
			return new JLabel(IconsResource.getImageIcon("button.ok.icon"));
		}
		else {
			return new JLabel(IconsResource.getImageIcon("cancelButton"));
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// The column count follows the length of the names array, not the three cases handled in
		// getValueAt.
		return cols.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		String name = null;

		if (cols != null) {
			name = cols[column];
		}

		return name;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		int size = 0;
		if (results != null) {
			size = results.size();
		}
		return size;
	}

}
