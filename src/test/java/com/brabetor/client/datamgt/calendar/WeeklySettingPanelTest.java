/*
 * Drives the weekly setting panel of a calendar param directly. Selection goes through a
 * MoSelectionHandler, and updateWeeklyDefaultValues is called as if the param were being shown.
 * One case checks the default day written when none is stored. The other shows two params in turn,
 * then unticks the end-of-month check box, found by its resource text, and checks that the stored
 * option is cleared.
 */
package com.brabetor.client.datamgt.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * A calendar switched to weekly with no weekly day stored gets Monday, the day the combo shows;
 * the end-of-month option stored is the one the check boxes show.
 */
public class WeeklySettingPanelTest {

	@Test
	public void switchingToWeeklyWithoutADayStoresMonday() {
		// The key uses id 1, the same value set as CALENDAR_ID on the param below.
		Key paramKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, 1);
		MoSet moSet = MoSetBuilder.init()
				.add(ManagedObjectBuilder.init(CalendarParamType.INSTANCE).set(CalendarParamType.CALENDAR_ID, 1).getMo())
				.getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		// The param is selected before the panel is built and before the update runs.
		selectionHandler.forceSelect(moSet.getMo(paramKey));
		WeeklySettingPanel panel = new WeeklySettingPanel(moSet, selectionHandler, null, false);

		// The stored param has no WEEKLY_DAY, so the update has to supply one.
		panel.updateWeeklyDefaultValues(moSet.getMo(paramKey));

		// The day is stored as the lower-case name "monday".
		assertEquals("monday", moSet.getMo(paramKey).get(CalendarParamType.WEEKLY_DAY));
	}

	@Test
	public void uncheckingTheStoredEndOfMonthOptionClearsIt() {
		Key openDayKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, 1);
		Key calendarDayKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, 2);
		// The two params differ only in their end-of-month option: last open day for the first,
		// last calendar day for the second.
		MoSet moSet = MoSetBuilder.init()
				.add(ManagedObjectBuilder.init(CalendarParamType.INSTANCE).set(CalendarParamType.CALENDAR_ID, 1)
						.set(CalendarParamType.WEEKLY_DAY, "monday").set(CalendarParamType.WEEKLY_END_OF_MONTH, "lastOpenDay").getMo())
				.add(ManagedObjectBuilder.init(CalendarParamType.INSTANCE).set(CalendarParamType.CALENDAR_ID, 2)
						.set(CalendarParamType.WEEKLY_DAY, "monday").set(CalendarParamType.WEEKLY_END_OF_MONTH, "lastCalendarDay").getMo())
				.getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		WeeklySettingPanel panel = new WeeklySettingPanel(moSet, selectionHandler, null, false);
		// The second param is shown last, so the check boxes reflect its lastCalendarDay option
		// when it is unticked.
		for (Key key : new Key[] {openDayKey, calendarDayKey}) { // shown one after the other
			selectionHandler.forceSelect(moSet.getMo(key));
			panel.updateWeeklyDefaultValues(moSet.getMo(key));
		}
		// Showing the params in turn must leave the second param's stored option as it was.
		assertEquals("lastCalendarDay", moSet.getMo(calendarDayKey).get(CalendarParamType.WEEKLY_END_OF_MONTH));

		// The calendar-day end-of-month check box is found by its localized label from the
		// resource bundle.
		findCheckBox(panel, ATRResource.getString("calendarCharacteristicsPanel.endOfMonth.calendar")).setSelected(false);

		// Unticking the box must clear the stored option to null, not switch it to the other
		// choice.
		assertNull(moSet.getMo(calendarDayKey).get(CalendarParamType.WEEKLY_END_OF_MONTH));
	}

	/**
	 * Depth-first search for a check box whose text equals the given label; returns null when none
	 * matches.
	 */
	private static JCheckBox findCheckBox(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JCheckBox && text.equals(((JCheckBox) component).getText())) {
				return (JCheckBox) component;
			}
			if (component instanceof Container) {
				JCheckBox checkBox = findCheckBox((Container) component, text);
				if (checkBox != null) {
					return checkBox;
				}
			}
		}
		return null;
	}
}
