package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Frame to launch the purge of calendar days. It launches the purge by calendar of the days between two dates.
 */

public class CalendarDaysPurgeIFrame extends AbstractPurgeIFrame {

	/** The panel displayed on the screen. */
	private CalendarDaysPurgePanel panel;

	public CalendarDaysPurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, new Dimension(400, 200), screenCodeMo, ATRResource.getString("purge.calendar.days.title"),
				CalendarDaysPurgeIFrame.class.getName());
	}

	@FrameBuilder
	public CalendarDaysPurgeIFrame() {
		this(TechUnitRightType.CALENDAR, ScreenCodesType.PURGE_CALENDAR_DAYS);
	}

	@Override
	protected void purge() {
		// The panel is only set by getPurgePanel, so that method must have run before a purge is
		// requested.
		panel.purge();
	}

	/**
	 * @return the panel
	 */
	@Override
	protected JPanel getPurgePanel() {
		// A new panel replaces the field on each call, and purge targets the latest one.
		panel = new CalendarDaysPurgePanel(moAccess);
		return panel;
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}
}
