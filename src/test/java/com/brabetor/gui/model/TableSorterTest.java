package com.brabetor.gui.model;

import static org.junit.Assert.assertEquals;

import com.brabetor.gui.table.SimpleTableFilter;
import com.brabetor.gui.table.TablePredicate;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * The sorter as the application's tables use it: a sortable FilterTable shows a TableSorter over
 * its FilterTableModel; a plain table sorts through the sorter's header listener. (GUITable itself
 * is not built here: its header renderers load icons from resource bundles.) No window is opened.
 */
public class TableSorterTest {

	private static DefaultTableModel data() {
		return new DefaultTableModel(new Object[][] {{"b", 2.0}, {"c", null}, {"a", 3.0}, {"d", 1.0}},
				new Object[] {"name", "value"});
	}

	private static List<Object> column(TableModel model, int column) {
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			values.add(model.getValueAt(row, column));
		}
		return values;
	}

	@Test
	public void sortedFilteredRowsFollowTheData() {
		DefaultTableModel data = data();
		FilterTableModel filterModel = new FilterTableModel(data);
		SimpleTableFilter filter = new SimpleTableFilter();
		filterModel.setFilter(filter);
		TableSorter sorter = new TableSorter(filterModel);

		sorter.sortByColumn(1);
		assertEquals(Arrays.asList("c", "d", "b", "a"), column(sorter, 0));
		assertEquals(3, sorter.getRowTranslation(1)); // "d" is row 3 of the data
		sorter.sortByColumn(1, false);
		assertEquals(Arrays.asList("a", "b", "d", "c"), column(sorter, 0));

		filter.setPredicate(new TablePredicate() {
			@Override
			public boolean evaluate(Object model) {
				return !"b".equals(((TableModel) model).getValueAt(getRowIndex(), 0));
			}
		});
		assertEquals(Arrays.asList("a", "d", "c"), column(sorter, 0));
		data.addRow(new Object[] {"e", 2.5});
		assertEquals(Arrays.asList("a", "e", "d", "c"), column(sorter, 0));
		sorter.setValueAt(0.5, 0, 1); // "a", edited in place, keeps its row until the next sort
		assertEquals(0.5, data.getValueAt(2, 1));
		assertEquals(Arrays.asList("a", "e", "d", "c"), column(sorter, 0));
		sorter.sortByColumn(1, false);
		assertEquals(Arrays.asList("e", "d", "a", "c"), column(sorter, 0));
	}

	@Test
	public void anEditedRowIsReportedWhereItIsShown() {
		DefaultTableModel data = data();
		TableSorter sorter = new TableSorter(data);
		sorter.sortByColumn(1); // c, d, b, a
		List<Integer> changedRows = new ArrayList<>();
		sorter.addTableModelListener(e -> {
			for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
				changedRows.add(row);
			}
		});

		data.setValueAt("dd", 3, 0); // "d" is row 3 of the data, shown at row 1
		assertEquals(Arrays.asList(1), changedRows);
		assertEquals("dd", sorter.getValueAt(1, 0));
	}

	@Test
	public void headerClicksSortTheClickedColumn() {
		JTable table = new JTable();
		TableSorter sorter = new TableSorter(data());
		table.setModel(sorter);
		sorter.addMouseListenerToHeaderInTable(table);
		int nameColumnX = 10;
		int valueColumnX = table.getColumnModel().getColumn(0).getWidth() + 10;

		clickHeader(table, valueColumnX, 0);
		assertEquals(Arrays.asList("c", "d", "b", "a"), column(sorter, 0));
		assertEquals(1, sorter.getSortColumn());
		clickHeader(table, nameColumnX, 0);
		assertEquals(Arrays.asList("a", "b", "c", "d"), column(sorter, 0));
		clickHeader(table, nameColumnX, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(Arrays.asList("d", "c", "b", "a"), column(sorter, 0));
	}

	/**
	 * Like GUITable's sort menu, the click only goes to header listeners of com.brabetor.gui.model.
	 */
	private static void clickHeader(JTable table, int x, int modifiers) {
		MouseEvent click = new MouseEvent(table, 0, 0, modifiers, x, 0, 1, false);
		int sorters = 0;
		for (MouseListener listener : table.getTableHeader().getMouseListeners()) {
			if (listener.getClass().getName().startsWith("com.brabetor.gui.model")) {
				listener.mouseClicked(click);
				sorters++;
			}
		}
		assertEquals(1, sorters);
	}
}
