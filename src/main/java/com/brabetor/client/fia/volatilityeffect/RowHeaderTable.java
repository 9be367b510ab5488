package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Fixed row header of a volatility matrix: one column holding the expiry label of each row of the
 * main table. It reads the rows through the main table, follows its model changes, shares its
 * selection and row height, and draws its cells like the table header.
 */
class RowHeaderTable extends JTable {

	private final JMoTable mainTable;

	RowHeaderTable(JMoTable mainTable, MoStringifier expiryMoStringifier, MoDescriptionHandler descriptionHandler,
			MoSet moSet) {
		this.mainTable = mainTable;
		setModel(new RowHeaderModel(mainTable, expiryMoStringifier, getHeaderName(mainTable, descriptionHandler), moSet));
		setName("rowHeaderTable");
		setSelectionModel(mainTable.getSelectionModel());
		setRowHeight(mainTable.getRowHeight());
		setFocusable(false);
		getTableHeader().setReorderingAllowed(false);
		setPreferredScrollableViewportSize(getPreferredSize());
		mainTable.getModel().addTableModelListener(e -> {
			((AbstractTableModel) getModel()).fireTableDataChanged();
			setPreferredScrollableViewportSize(getPreferredSize());
		});
	}

	/**
	 * The header is the name of the main table's first column, the expiry column hidden there.
	 */
	private static String getHeaderName(JMoTable mainTable, MoDescriptionHandler descriptionHandler) {
		Column expiryColumn = mainTable.getColumnFromModelIndex(0);
		Field field = expiryColumn.getField();
		return field == null ? expiryColumn.getName() : descriptionHandler.getName(field);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// Cells are drawn by the header renderer so that the labels look like row headers.
		TableCellRenderer headerRenderer = mainTable.getTableHeader().getDefaultRenderer();
		return headerRenderer.getTableCellRendererComponent(this, getValueAt(row, column), isRowSelected(row), false, row,
				column);
	}

	private static class RowHeaderModel extends AbstractTableModel {
		private final JMoTable mainTable;
		private final MoStringifier expiryMoStringifier;
		private final String headerName;
		private final MoSet moSet;

		RowHeaderModel(JMoTable mainTable, MoStringifier expiryMoStringifier, String headerName, MoSet moSet) {
			this.mainTable = mainTable;
			this.expiryMoStringifier = expiryMoStringifier;
			this.headerName = headerName;
			this.moSet = moSet;
		}

		@Override
		public int getRowCount() {
			return mainTable.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int column) {
			return headerName;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every cell of a row of the main table holds the row's managed object.
			ManagedObject mo = (ManagedObject) mainTable.getModel().getValueAt(rowIndex, 0);
			return expiryMoStringifier.toString(mo, moSet);
		}
	}
}
