/*
 * Runs the filter panel over a one-column table holding "ab" and "abcd", then checks the boolean
 * row mask the panel writes into its filter model after a LIKE pattern.
 */
package com.brabetor.client.panels.filter;

import static org.junit.Assert.assertArrayEquals;

import com.brabetor.attrib.client.resources.ATRResource;

import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A LIKE value longer than a cell's text leaves that row out instead of aborting the filter.
 */
public class FilterFormatPanelTest {

	@Test
	public void likeLongerThanCellDoesNotMatch() throws Exception {
		DefaultTableModel data = new DefaultTableModel(new Object[][] {{"ab"}, {"abcd"}}, new Object[] {"Name"});
		// The model keeps the last mask passed to setFilteredRows and reads cells straight from
		// the DefaultTableModel, so getFilteredRows shows exactly what the panel decided.
		FilterModel model = new FilterModel() {
			boolean[] rows;
			public void resetFilter() { }
			public void setFilteredRows(boolean[] filteredRows) { rows = filteredRows; }
			public boolean[] getFilteredRows() { return rows; }
			public int getModelRowCount() { return data.getRowCount(); }
			public Object getModelValueAt(int row, int column) { return data.getValueAt(row, column); }
			public Class getColumnClass(int column) { return String.class; }
			public int getColumnCount() { return 1; }
			public String getColumnName(int column) { return data.getColumnName(column); }
			public void addChangeListener(ChangeListener listener) { }
			public void removeChangeListener(ChangeListener listener) { }
		};
		FilterFormatPanel panel = new FilterFormatPanel(null, new JTable(data), model);

		// Builds the text "Name <operator> 'abc'", where the operator word is read from
		// ATRResource under the key Operator.LIKE.
		panel.applyPattern("Name " + ATRResource.getString("Operator.LIKE") + " 'abc'");

		// "ab" has two characters against the three of "abc" and must come out false without an
		// exception being thrown; "abcd" matches.
		assertArrayEquals(new boolean[] {false, true}, model.getFilteredRows());
	}
}
