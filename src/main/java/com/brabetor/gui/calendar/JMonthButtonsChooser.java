/*
 * A 3-by-4 grid of month buttons labelled with the locale's short month names. It tracks
 * currentMonth as a Calendar month index (0 for January) and highlights that button. A click fires
 * a MONTH property change carrying the old and new index, or a SAME_MONTH change when the selected
 * month is clicked again. setCurrentMonth moves the highlight without firing anything.
 */
package com.brabetor.gui.calendar;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JMonthButtonsChooser extends JPanel {

	private final static Color DEFAULT_BACKGROUND_COLOR = UIManager.getColor("Panel.background");

	private final static Color SELECTED_BACKGROUND_COLOR = new Color(160, 160, 160);

	private final List<JButton> monthButtons = new ArrayList<>();

	private int currentMonth;

	public JMonthButtonsChooser(Locale locale) {
		super(new GridLayout(3, 4));
		var calendar = Calendar.getInstance(locale);
		// The chooser starts on the current month's index.
		currentMonth = calendar.get(Calendar.MONTH);
		setLocale(locale);
		var dateFormatSymbols = new DateFormatSymbols(locale);
		var shortMonthNames = dateFormatSymbols.getShortMonths();

		// getShortMonths returns 13 entries, the last one for a thirteenth month, so stopping one
		// short gives 12 buttons, and index i matches Calendar's month numbering.
		for (var i = 0; i < shortMonthNames.length - 1; i++) {
			var monthButton = createMonthButton(shortMonthNames[i], i);
			monthButtons.add(monthButton);
			add(monthButton);
		}
	}

	private JButton createMonthButton(String name, int indexMonth) {
		var button = new JButton(name);
		button.setMargin(new Insets(2, 3, 2, 3));
		button.setFocusable(false);
		button.addActionListener(e -> {
			var oldMonth = currentMonth;
			currentMonth = indexMonth;
			if (oldMonth == currentMonth) {
				firePropertyChange(PropertyName.SAME_MONTH, null, null);
			} else {
				// The old button is cleared before the event and the new one is highlighted after
				// it.
				monthButtons.get(oldMonth).setBackground(DEFAULT_BACKGROUND_COLOR);
				firePropertyChange(PropertyName.MONTH, oldMonth, currentMonth);
				monthButtons.get(currentMonth).setBackground(SELECTED_BACKGROUND_COLOR);
			}
		});
		return button;
	}

	int getCurrentMonth() {
		return currentMonth;
	}

	/**
	 * Mise a jour du mois tout en eteignant les boutons des autres mois. L'utilisateur ne recoit aucun evenement sur le changement de mois.
	 *
	 * @param currentMonth le mois
	 */
	public void setCurrentMonth(int currentMonth) {
		// A value outside 0 to 11 throws IndexOutOfBoundsException from the list.
		monthButtons.get(this.currentMonth).setBackground(DEFAULT_BACKGROUND_COLOR);
		this.currentMonth = currentMonth;
		monthButtons.get(this.currentMonth).setBackground(SELECTED_BACKGROUND_COLOR);
	}
}
