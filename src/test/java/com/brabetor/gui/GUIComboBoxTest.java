package com.brabetor.gui;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The key of the selected item of a combo.
 */
public class GUIComboBoxTest {

	@Test
	public void itemsWithoutKeysGiveNoKey() {
		GUIComboBox combo = new GUIComboBox(new Object[] {"First", "Second"});
		combo.setSelectedIndex(1);

		assertNull(combo.getSelectedKey());

		GUIComboBox added = new GUIComboBox();
		added.addItem("First");

		assertNull(added.getSelectedKey());
	}
}
