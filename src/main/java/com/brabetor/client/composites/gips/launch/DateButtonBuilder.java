/*
 * Builds an icon button that moves a GUIMonthComboBox one month end forward or back. Each factory
 * method pairs a localized tooltip and icon with a listener that reads the combo box's date when
 * clicked, computes the next month end or the last day of the previous month through DateUtils,
 * and writes that date back, so repeated clicks step month by month. setEnabled returns the
 * builder, so it can be chained before getButton.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class DateButtonBuilder {
	/**
	 * Holds the button for either direction, whichever factory method created it.
	 */
	private final JButton nextDateButton;

	public static DateButtonBuilder initForNextDateButton(final GUIMonthComboBox parentDateComboBox, final String name) {
		final ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Reading the date inside the listener, rather than when the button is built, lets
				// each click start from any change made to the combo box in the meantime.
				final Date date = parentDateComboBox.getDate();
				final Date nextDate = DateUtils.getNextEndMonth(date);
				parentDateComboBox.setDate(nextDate);
			}
		};

		return new DateButtonBuilder(ATRResource.getString("endOfMonth.next"), IconsResource.getImageIcon("date.next"), actionListener, name);
	}

	public static DateButtonBuilder initForPreviousDateButton(final GUIMonthComboBox parentDateComboBox, final String name) {
		final ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Date date = parentDateComboBox.getDate();
				final Date previousDate = DateUtils.getLastDayOfPreviousMonth(date);

				parentDateComboBox.setDate(previousDate);
			}
		};

		return new DateButtonBuilder(ATRResource.getString("endOfMonth.previous"), IconsResource.getImageIcon("date.previous"), actionListener,
				name);
	}

	private DateButtonBuilder(final String toolTip, final ImageIcon imageIcon, final ActionListener actionListener, final String name) {
		nextDateButton = new JButton(imageIcon);
		nextDateButton.setToolTipText(toolTip);
		nextDateButton.addActionListener(actionListener);
		nextDateButton.setName(name);
	}

	public JButton getButton() {
		return nextDateButton;
	}

	/**
	 * Returns this, so the enabled state can be set in the same chain that ends with getButton.
	 */
	public DateButtonBuilder setEnabled(final boolean enabled) {
		nextDateButton.setEnabled(enabled);
		return this;
	}
}
