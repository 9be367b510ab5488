/*
 * Checks that a filter replaced on a filtering table model no longer decides which rows the model
 * shows. The model first gets one filter and then a second that keeps only b. The first filter's
 * predicate is then changed to keep only a. The second filter must still be the model's filter,
 * and b must remain the only row shown.
 */
package com.brabetor.gui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brabetor.gui.table.SimpleTableFilter;
import com.brabetor.gui.table.TablePredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Test;

public class FilterTableModelTest {

	/**
	 * Keeps the rows whose column 0 equals the name; the model comes in as the argument, and
	 * getRowIndex gives the row under test.
	 */
	private static TablePredicate only(final String name) {
		return new TablePredicate() {
			@Override
			public boolean evaluate(Object model) {
				return name.equals(((TableModel) model).getValueAt(getRowIndex(), 0));
			}
		};
	}

	@Test
	public void aReplacedFilterNoLongerDecidesTheRows() {
		DefaultTableModel data = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"name"});
		FilterTableModel model = new FilterTableModel(data);
		SimpleTableFilter first = new SimpleTableFilter();
		model.setFilter(first);
		SimpleTableFilter second = new SimpleTableFilter();
		second.setPredicate(only("b"));
		model.setFilter(second);

		// Changing the dropped filter must not reach the model, or a would be shown instead of b.
		first.setPredicate(only("a"));
		assertSame(second, model.getFilter());
		List<Object> shown = new ArrayList<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			shown.add(model.getValueAt(row, 0));
		}
		assertEquals(Arrays.asList("b"), shown);
	}
}
