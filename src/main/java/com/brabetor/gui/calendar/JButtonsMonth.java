/*
 * The popup panel that pairs a JYearChooser with a JMonthButtonsChooser and keeps the selection in
 * a Calendar, listening to property changes from both. A year change only updates the calendar. A
 * month click, whether on a new month or on the one already selected, sends the month-end date to
 * every DateChangeListener. setDate moves both choosers and the calendar without notifying anyone.
 */
package com.brabetor.gui.calendar;

import com.brabetor.core.util.DateUtils;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

class JButtonsMonth extends JPanel implements PropertyChangeListener {
	private final JYearChooser yearChooser;

	private final JMonthButtonsChooser monthChooser;

	private final List<DateChangeListener> dateChangeListeners = new ArrayList<>();

	private final Calendar calendar;

	JButtonsMonth(Locale locale) {
		setLayout(new BorderLayout());
		setLocale(locale);
		calendar = Calendar.getInstance(locale);
		// date sans les heures, minutes, secondes...
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0,
				0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Fixe arbitrairement le jour au 1er de chaque mois
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		yearChooser = new JYearChooser(locale);
		monthChooser = new JMonthButtonsChooser(locale);
		var panel = new JPanel(new BorderLayout());
		panel.add(yearChooser, BorderLayout.NORTH);
		panel.add(monthChooser, BorderLayout.CENTER);

		yearChooser.addPropertyChangeListener(JButtonsMonth.this);
		monthChooser.addPropertyChangeListener(JButtonsMonth.this);
		add(panel, BorderLayout.NORTH);

		setName("MonthsCalendar");
	}

	public void dispose() {
		// Called through the popup's runnable, it drops the listeners that GUIMonthComboBox adds
		// on each button click.
		dateChangeListeners.clear();
	}

	/**
	 * Modifie la date selectionnee sans déclencher d'evenement
	 */
	public void setDate(Date date) {
		yearChooser.setYear(DateUtils.getYearFromDate(date));
		monthChooser.setCurrentMonth(DateUtils.getMonthFromDate(date));
		// The month is read back from the chooser, so the calendar matches the highlighted button.
		calendar.set(Calendar.MONTH, monthChooser.getCurrentMonth());
	}

	/**
	 * @return la date selectionnee
	 */
	Date getDate() {
		// The calendar holds day 1, so the result is moved to the last day of the selected month.
		return DateUtils.getLastDayOfMonth(calendar.getTime());
	}

	void addDateChangeListener(DateChangeListener dateChangeListener) {
		dateChangeListeners.add(dateChangeListener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(PropertyName.MONTH)) {
			calendar.set(Calendar.MONTH, (Integer) evt.getNewValue());
			fireDateChange();
		} else if (evt.getPropertyName().equals(PropertyName.SAME_MONTH)) {
			fireDateChange();
		} else if (evt.getPropertyName().equals(PropertyName.YEAR)) {
			// A year change alone sends no event; the user must then click a month.
			calendar.set(Calendar.YEAR, (Integer) evt.getNewValue());
		}
	}

	private void fireDateChange() {
		for (var dateChangeListener : dateChangeListeners) {
			dateChangeListener.dateChanged(getDate());
		}
	}

	public interface DateChangeListener {
		void dateChanged(Date date);
	}
}
