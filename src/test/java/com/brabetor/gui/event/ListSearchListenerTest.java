/*
 * Attaches a ListSearchListener to an empty JList and to an empty JComboBox. A typed key must
 * leave the list with no selection (index -1), and selectionForKey must report -1 for the combo
 * box model.
 */
package com.brabetor.gui.event;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.Test;

/**
 * Typing a letter in an empty list or combo box finds nothing and selects nothing.
 */
public class ListSearchListenerTest {

	@Test
	public void typingInEmptyListSelectsNothing() {
		JList<String> list = new JList<>(new DefaultListModel<>());
		ListSearchListener listener = new ListSearchListener(list);

		// A KEY_TYPED event carries its character with VK_UNDEFINED as its key code, as AWT
		// requires for typed events.
		listener.keyTyped(new KeyEvent(list, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));

		assertEquals(-1, list.getSelectedIndex());
	}

	@Test
	public void typingInEmptyComboBoxFindsNoMatch() {
		JComboBox<String> comboBox = new JComboBox<>();
		ListSearchListener listener = new ListSearchListener(comboBox);

		// selectionForKey is called directly with the model, so the combo box's own selection
		// plays no part.
		assertEquals(-1, listener.selectionForKey('a', comboBox.getModel()));
	}
}
