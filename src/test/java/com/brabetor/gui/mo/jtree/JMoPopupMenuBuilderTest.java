/*
 * Checks that a popup menu builder completes an existing table menu with one item inserted first,
 * one appended item and a separator. The menu starts with Copy. Open is added at index 0, Export
 * is added at the end, and a separator is asked for at index 1. The completed menu must then list
 * Open, Copy and Export in that order, with a separator as its second component, directly after
 * Open.
 */
package com.brabetor.gui.mo.jtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.gui.action.CustomAbstractAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.Test;

/**
 * A table popup menu completed with an item placed first and appended items set apart by a
 * separator, as the table model builders configure it.
 */
public class JMoPopupMenuBuilderTest {

	/**
	 * An action that does nothing when performed; its name becomes the text of the menu item built
	 * from it.
	 */
	private static CustomAbstractAction action(String name) {
		CustomAbstractAction action = new CustomAbstractAction() {
			@Override
			public void actionPerformed() {
			}
		};
		action.putValue(Action.NAME, name);
		return action;
	}

	/**
	 * Collects the menu item texts in order and skips separators; any other component is cast to
	 * JMenuItem.
	 */
	private static List<String> itemTexts(JMoPopupMenu menu) {
		List<String> texts = new ArrayList<>();
		for (Component component : menu.getComponents()) {
			if (!(component instanceof JSeparator)) {
				texts.add(((JMenuItem) component).getText());
			}
		}
		return texts;
	}

	@Test
	public void orderedItemAndSeparatedAppendedItemBuildTheMenu() {
		JMoPopupMenu menu = new JMoPopupMenu();
		menu.addAction(action("Copy"));
		JMoPopupMenuBuilder builder = JMoPopupMenuBuilder.init().add(0, action("Open")).add(action("Export"));
		builder.addSeparator(1);

		JMoPopupMenu completed = builder.complete(menu);

		// Item order leaves out the separator: Open placed first, Copy from the given menu, Export
		// appended.
		assertEquals(Arrays.asList("Open", "Copy", "Export"), itemTexts(completed));
		assertTrue(completed.getComponent(1) instanceof JSeparator);
	}
}
