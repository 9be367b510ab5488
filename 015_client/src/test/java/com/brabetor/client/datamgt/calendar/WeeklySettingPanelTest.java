package com.brabetor.client.datamgt.calendar;

import static org.junit.Assert.assertEquals;

import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import org.junit.Test;

/**
 * A calendar switched to weekly with no weekly day stored gets Monday, the day the combo shows.
 */
public class WeeklySettingPanelTest {

	@Test
	public void switchingToWeeklyWithoutADayStoresMonday() {
		Key paramKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, 1);
		MoSet moSet = MoSetBuilder.init()
				.add(ManagedObjectBuilder.init(CalendarParamType.INSTANCE).set(CalendarParamType.CALENDAR_ID, 1).getMo())
				.getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		selectionHandler.forceSelect(moSet.getMo(paramKey));
		WeeklySettingPanel panel = new WeeklySettingPanel(moSet, selectionHandler, null, false);

		panel.updateWeeklyDefaultValues(moSet.getMo(paramKey));

		assertEquals("monday", moSet.getMo(paramKey).get(CalendarParamType.WEEKLY_DAY));
	}
}
