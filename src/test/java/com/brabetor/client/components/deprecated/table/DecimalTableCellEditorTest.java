package com.brabetor.client.components.deprecated.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class DecimalTableCellEditorTest {

	/**
	 * "1E5-3" passes the field's character filter but is no number: stopping the edit keeps the
	 * editor open and the cell's value, instead of throwing.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void unparsableTextKeepsTheEditorOpen() {
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { 1.5 } }, new Object[] { "value" }));
		DecimalTableCellEditor editor = new DecimalTableCellEditor();
		table.getColumnModel().getColumn(0).setCellEditor(editor);
		assertTrue(table.editCellAt(0, 0));
		((JTextField) editor.getComponent()).setText("1E5-3");

		assertFalse(editor.stopCellEditing());
		assertTrue(table.isEditing());
		assertEquals(1.5, table.getValueAt(0, 0));
	}
}
