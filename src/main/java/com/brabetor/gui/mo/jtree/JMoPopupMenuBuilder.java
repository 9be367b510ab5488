/*
 * Collects actions, submenus and separator positions, then complete appends them to an existing
 * JMoPopupMenu. If positioned actions were registered, complete instead returns a new menu listing
 * them first and moves the given menu's components after them, so callers must use the returned
 * menu.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.gui.action.CustomAbstractAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class JMoPopupMenuBuilder {
	private final List<JMenu> menus = new ArrayList<>();
	private final List<CustomAbstractAction> menuItems = new ArrayList<>();
	private final List<CustomAbstractAction> orderedMenuItems = new ArrayList<>();
	/**
	 * Both placement passes read these, but count differently: index 2 puts a separator before the
	 * third positioned action, yet before the second appended action.
	 */
	private final List<Integer> separatorIndexes = new ArrayList<>();

	private JMoPopupMenuBuilder() {
	}

	public static JMoPopupMenuBuilder init() {
		return new JMoPopupMenuBuilder();
	}

	public JMoPopupMenu complete(JMoPopupMenu menu) {
		if (menuItems.isEmpty() && orderedMenuItems.isEmpty() && menus.isEmpty()) {
			return menu;
		}
		appendMenuItems(menu);

		if (orderedMenuItems.isEmpty()) {
			return menu;
		}
		return forceMenuItemsPosition(menu);
	}

	public JMoPopupMenuBuilder add(CustomAbstractAction action) {
		menuItems.add(action);
		return this;
	}

	public JMoPopupMenuBuilder addMenu(JMenu menu) {
		menus.add(menu);
		return this;
	}

	/**
	 * ArrayList.add(index, ...) throws when index exceeds the current count, so positions are
	 * filled from 0 without gaps; a used index shifts later actions down.
	 */
	public JMoPopupMenuBuilder add(int index, CustomAbstractAction action) {
		orderedMenuItems.add(index, action);
		return this;
	}

	public void addSeparator(int separatorIndex) {
		separatorIndexes.add(separatorIndex);
	}

	private JMoPopupMenu forceMenuItemsPosition(JMoPopupMenu menu) {
		JMoPopupMenu overrideMenu = new JMoPopupMenu();
		int currentMenuItemIndex = 0;
		for (CustomAbstractAction action : orderedMenuItems) {
			if (separatorIndexes.contains(currentMenuItemIndex)) {
				overrideMenu.addSeparator();
			}
			overrideMenu.addAction(action);
			currentMenuItemIndex++;
		}
		// This is the component index just after the ordered items and their separators. It is
		// taken from the component count, so separator indexes that matched no item are not
		// counted.
		int firstIndex = overrideMenu.getComponentCount();
		overrideMenu.add(new JPopupMenu.Separator(), firstIndex++);

		// Adding a component to overrideMenu takes it out of menu, since an AWT component has one
		// parent; the array from getComponents is unaffected by those removals.
		final Component[] components = menu.getComponents();
		int componentIndex = 0;
		for (Component component : components) {
			// Every component moves except a last one that is a JSeparator, so the result does not
			// end in a separator.
			if (componentIndex++ != components.length - 1
					|| !(component instanceof JSeparator)) {
				overrideMenu.add(component, firstIndex++);
			}
		}
		return overrideMenu;
	}

	private void appendMenuItems(JMoPopupMenu menu) {
		if (menuItems.isEmpty() && menus.isEmpty()) {
			return;
		}
		// The appended group starts with a separator, and submenus get one more before them.
		menu.addSeparator();
		int currentMenuItemIndex = 0;
		for (CustomAbstractAction action : menuItems) {
			currentMenuItemIndex++;
			if (separatorIndexes.contains(currentMenuItemIndex)) {
				menu.addSeparator();
			}
			menu.addAction(action);
		}
		if (!menus.isEmpty()) {
			menu.addSeparator();
		}
		for (JMenu jMenu : menus) {
			menu.add(jMenu);
		}
	}
}
