package com.brabetor.client.fia.components;

import static org.junit.Assert.assertEquals;

import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Scrolling a long menu down one step shows the next window of items in their order.
 */
public class ScrollableJMenuTest {

	@Test
	public void scrollDownKeepsItemOrder() {
		ScrollableJMenu menu = new ScrollableJMenu("menu");
		for (int i = 0; i < 25; i++) {
			menu.addScrollableItem(new JMenuItem("item" + i));
		}
		menu.scrollDownClicked();
		// Menu index 0 is the scroll-up arrow, then the 20 shown items.
		for (int i = 1; i <= 20; i++) {
			assertEquals("item" + i, ((JMenuItem) menu.getMenuComponent(i)).getText());
		}
	}
}
