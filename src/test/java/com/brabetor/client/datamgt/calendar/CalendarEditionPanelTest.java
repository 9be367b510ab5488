/*
 * Shows the calendar edition panel in a 700 by 500 frame, selects a calendar through the selection
 * handler the panel was given, and checks that the panel's first child then has a width.
 */
package com.brabetor.client.datamgt.calendar;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.CalendarType;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The month view of a calendar selected while the panel is shown is laid out.
 */
public class CalendarEditionPanelTest {

	@Test
	public void selectingACalendarWhileShownLaysOutItsView() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		ManagedObject calendarMo = ManagedObjectBuilder.init(CalendarType.INSTANCE).set(CalendarType.ID, 1).getMo();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		// The panel gets the same selection handler that selects the calendar below.
		CalendarEditionPanel panel = new CalendarEditionPanel(() -> { }, null,
				MoSetBuilder.init().add(calendarMo).getMoSet(), selectionHandler, false);
		JFrame frame = new JFrame();
		try {
			// The frame is built and shown on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.setSize(700, 500);
				frame.setVisible(true);
			});
			Thread.sleep(500); // the shown frame settles
			// The selection happens while the frame is visible, which is the case under test.
			SwingUtilities.invokeAndWait(() -> selectionHandler.forceSelect(calendarMo));
			SwingUtilities.invokeAndWait(() -> { }); // lets the queued layout run

			// A width above zero shows that layout reached the first child after the selection; a
			// component that was never laid out keeps width 0.
			assertTrue(panel.getComponent(0).getWidth() > 0);
		} finally {
			// Disposes the frame even when the assertion fails, so no window outlives the test.
			frame.dispose();
		}
	}
}
