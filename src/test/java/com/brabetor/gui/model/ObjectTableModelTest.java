/*
 * Checks that an object table model emptied of its rows maps a newly added object to row 0. After
 * a and b are removed and c is added, the model must hold one row whose name column reads c. That
 * row must return c itself, and c must have index 0.
 */
package com.brabetor.gui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ObjectTableModelTest {

	public static class Item {
		private final String name;

		Item(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	@Test
	public void rowsAddedAfterRemovingAllRowsGiveTheirOwnObjects() {
		// One column, read from each item's name and titled Name.
		ObjectTableModel model = new ObjectTableModel(Arrays.asList(new Item("a"), new Item("b")),
				Collections.singletonList("name"), Collections.singletonList("Name"));
		model.removeAllRows();
		Item c = new Item("c");
		model.addObject(c);

		assertEquals(1, model.getRowCount());
		assertEquals("c", model.getValueAt(0, 0));
		assertSame(c, model.getRowObject(0));
		// The index must count from the emptied model, not from the two rows that were removed.
		assertEquals(0, model.getIndex(c));
	}
}
