/*
 * Builds the calendar characteristics panel over an empty MoSet and initialises it from a
 * selection with no calendar and no calendar param; the test passes if nothing throws.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/**
 * A calendar shown without a calendar param selects "no frequency" without failing.
 */
public class CalendarCharacteristicsPanelTest {

	@Test
	public void noCalendarParamSelectsNoFrequencyWithoutFailing() {
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Only the description handler is supplied; every other access call returns null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);
		CalendarCharacteristicsPanel panel = new CalendarCharacteristicsPanel(MoSetBuilder.init().getMoSet(),
				new MoSelectionHandler(), moAccess, false);

		// No assertion: any exception thrown here fails the test.
		panel.initialiseFromCalendarSelection(null, null);
	}
}
