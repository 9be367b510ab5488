/*
 * Gives MonthNavigationPanel the period dates 31 March and 30 June 2024 and records every date the
 * panel passes to its callback. Clicking the previous-month button must report March, not April or
 * May, which hold no period date. find locates the button by its component name.
 */
package com.brabetor.client.datamgt.period.simulation;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Assume;
import org.junit.Test;

/**
 * With quarterly period dates, stepping back goes to the previous quarter's month, not to a month
 * that holds no period.
 */
public class MonthNavigationPanelTest {

	@Test
	public void previousGoesToThePreviousMonthHeld() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Date march = new GregorianCalendar(2024, 2, 31).getTime();
		Date june = new GregorianCalendar(2024, 5, 30).getTime();
		List<Date> selected = new ArrayList<>();
		// Every callback call is recorded; only the last entry is checked.
		MonthNavigationPanel panel = new MonthNavigationPanel(selected::add);
		panel.init(Arrays.asList(march, june));

		((AbstractButton) find(panel, "previousMonthButton")).doClick();

		assertEquals(march, selected.get(selected.size() - 1));
	}

	/**
	 * Searches depth-first in component order for a component with this name, returning null when
	 * none has it.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (name.equals(component.getName())) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
