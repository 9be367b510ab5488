/*
 * A month picker built from a formatted date field and a drop-down button that opens a popup of
 * year and month buttons. Text edits, popup picks, preference restores and clearSelection all go
 * through setDate, which validates with checkDate, stores the date cut to the last day of its
 * month, updates the field, and then fires a "date" property change and action events. Each button
 * click adds a listener to the popup panel, and the runnable given to PopupWindow schedules
 * buttonsMonth.dispose, which empties that list. Preferences are stored per screen code under the
 * component name, and the current month is treated as the default.
 */
package com.brabetor.gui.calendar;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIAccessDateFormattedField;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.PopupWindow;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.panel.RestoreSaveHierarchyListener;
import com.brabetor.gui.textfield.GUIDateFormattedField;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GUIMonthComboBox extends DateComponent implements RestoreSaveFunctor {

	public static final String TEXT_FIELD_DATE_NAME = "GUIMonthComboBox";

	private final static Date MAX_DATE;
	private final static Date MIN_DATE;
	static {
		// Both bounds are normalised like stored dates, so each becomes the last day of its
		// January at midnight.
		MAX_DATE = clearDate(DateUtils.parse("01/01/2200"));
		MIN_DATE = clearDate(DateUtils.parse("01/01/1900"));
	}

	private final GUIDateFormattedField dateText;

	private final JButtonsMonth buttonsMonth;

	private final PopupWindow popupWindow;

	/**
	 * Selected date, or null for no selection; setDate stores it through clearDate.
	 */
	private Date date;

	/**
	 * When false, checkDate rejects null, and openDateChooser puts today's date in its place.
	 */
	private boolean nullable = true;

	/**
	 * Reports itself as not focusable, so keyboard traversal skips the drop-down button.
	 */
	private final JButton dateButton = new JButton() {
		@Override
		public boolean isFocusable() {
			return false;
		}
	};

	/**
	 * Result of the most recent checkDate call; setDate resets it to true after an accepted
	 * change.
	 */
	private boolean isValidDate = true;

	/**
	 * Fields are built first because createLayout adds buttonsMonth to the popup and addListeners
	 * wires all three parts.
	 */
	public GUIMonthComboBox(Locale locale) {
		dateText = new GUIDateFormattedField(locale);
		buttonsMonth = new JButtonsMonth(locale);
		popupWindow = new PopupWindow(GUIMonthComboBox.this, () -> SwingUtilities.invokeLater(buttonsMonth::dispose));
		createLayout();
		addListeners();
	}

	/**
	 * Same as the other constructor, except that the text field is access-controlled.
	 */
	public GUIMonthComboBox(Locale locale, Access access) {
		dateText = new GUIAccessDateFormattedField(locale, access);
		buttonsMonth = new JButtonsMonth(locale);
		popupWindow = new PopupWindow(GUIMonthComboBox.this, () -> SwingUtilities.invokeLater(buttonsMonth::dispose));
		createLayout();
		addListeners();
	}

	@Override
	public void setEnabled(boolean b) {
		// Enabling is pushed to the field and the button, so a disabled component accepts neither
		// typing nor the popup.
		super.setEnabled(b);
		dateText.setEnabled(b);
		dateButton.setEnabled(b);
	}

	/**
	 * Recupere la date selectionnee
	 *
	 * @return la date selectionnee
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Modifie la date dans le champs de saisie
	 *
	 * @param date la date selectionnee ou null
	 */
	public void setDate(Date date) {
		// A rejected date has already produced an error dialog in checkDate, and the stored date
		// stays as it was.
		if (!checkDate(date)) {
			return;
		}
		var oldDate = this.date;
		// For example, the 15th at 10:30 of a 30-day month becomes the 30th at midnight.
		this.date = clearDate(date);
		dateText.setValue(this.date);
		// Property listeners and then action listeners are notified only after the field shows the
		// new value.
		firePropertyChange("date", oldDate, date);
		fireActionEvent();
		isValidDate = true;
	}

	public GUIDateFormattedField getDateText() {
		return dateText;
	}

	/**
	 * Modifie le comportement nullable du champs: Si true, autorise la nullité de la date.
	 *
	 * @param isNullable si true, autorise la nullité de la date
	 */
	public void setNullable(boolean isNullable) {
		nullable = isNullable;
		// Turning nullability off while the field is empty fills it with the current month through
		// the normal event path.
		if (!isNullable && getDate() == null) {
			setDate(new Date());
		}
	}

	/**
	 * Ajoute un listeneur sur la selection de la date
	 *
	 * @param evt l'action listenner
	 */
	public void addActionListener(ActionListener evt) {
		if (evt == null) {
			return;
		}
		// These listeners live in JComponent's listenerList, and fireActionEvent reads them back
		// from there.
		listenerList.add(ActionListener.class, evt);
	}

	/**
	 * Vide la selection de la date dans le champs de donnees.
	 */
	public void clearSelection() {
		// When the component is not nullable, checkDate refuses null and shows the nullable error.
		setDate(null);
	}

	@Override
	public void restoreComponentPreferences(String screenCode) {
		// Only a missing date or one in the current month counts as a default that a saved
		// preference may replace.
		if (getDate() != null && !DateUtils.format(getDate()).equals(DateUtils.format(clearDate(new Date())))) {
			return;
		}
		// A non-empty stored value is parsed and goes through setDate, so the range checks apply
		// to it as well.
		if (UserPreferencesManager.isRestoreComponentEnabled()) {
			String ddmmyyyy = UserPreferencesManager.getComponentValue(screenCode, getName());
			if (StringUtils.isNotEmpty(ddmmyyyy)) {
				setDate(DateUtils.parse(ddmmyyyy));
			}
		}
	}

	@Override
	public void saveComponentPreferences(String screenCode) {
		if (!UserPreferencesManager.isRestoreComponentEnabled()) {
			return;
		}
		Date theDate = getDate();
		String ddmmyyyy = DateUtils.format(theDate);
		// The current month is saved as null, so a later restore keeps the default instead of
		// pinning an old month.
		if (DateUtils.format(clearDate(new Date())).equals(ddmmyyyy)) {
			ddmmyyyy = null;
		}
		UserPreferencesManager.setComponentValue(screenCode, getName(), ddmmyyyy);
	}

	/**
	 * Unsupported on this component
	 */
	@Override
	public void addRestoreFunctor(RestoreSaveFunctor restoreSaveFunctor) {
		// This component saves and restores only itself, so adding another functor throws.
		throw new InvalidCodeException("Should not be there");
	}

	/**
	 * Checks run in this order: an unchanged date is accepted first, then null is checked against
	 * nullable, then the upper bound, then the lower bound; each failure shows its own error
	 * dialog.
	 */
	private boolean checkDate(Date date) {
		if (DateUtils.equals(this.date, date)) {
			isValidDate = true;
			return true;
		}
		if (!nullable && date == null) {
			JOptionPane.showMessageDialog(this, GUIResource.getGuiString("error.date.nullable"),
					GUIResource.getGuiString("errorMessage.text"), JOptionPane.ERROR_MESSAGE);
			isValidDate = false;
			return false;
		}
		if (DateUtils.isAfter(date, MAX_DATE)) {
			JOptionPane.showMessageDialog(this,
					GUIResource.getGuiString("error.date.after") + " " + DateUtils.format(MAX_DATE),
					GUIResource.getGuiString("errorMessage.text"), JOptionPane.ERROR_MESSAGE);
			isValidDate = false;
			return false;
		}
		if (DateUtils.isBefore(date, MIN_DATE)) {
			JOptionPane.showMessageDialog(this,
					GUIResource.getGuiString("error.date.before") + " " + DateUtils.format(MIN_DATE),
					GUIResource.getGuiString("errorMessage.text"), JOptionPane.ERROR_MESSAGE);
			isValidDate = false;
			return false;
		}
		isValidDate = true;
		return true;
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		dateText.setName(TEXT_FIELD_DATE_NAME);
		dateButton.setBorder(BorderFactory.createEtchedBorder());
		// A fixed small size keeps the arrow button narrow beside the text field.
		dateButton.setPreferredSize(new Dimension(15, 16));
		dateButton.setHorizontalAlignment(SwingConstants.CENTER);
		dateButton.setIcon(IconsResource.getImageIcon("down.button.icon"));
		add(dateButton, BorderLayout.EAST);
		add(dateText, BorderLayout.CENTER);
		setMinimumSize(new Dimension(150, 20));
		// The preferred size is the minimum size, so the layout starts the component at 150 by 20.
		setPreferredSize(getMinimumSize());
		buttonsMonth.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		popupWindow.add(buttonsMonth);
	}

	private void addListeners() {
		// The listener added here re-checks the picked month and hides the popup only if the date
		// is accepted, so an out-of-range choice leaves the popup open.
		dateButton.addActionListener(e -> {
			dateText.transferFocus();
			buttonsMonth.addDateChangeListener(date -> {
				if (checkDate(date)) {
					setDate(date);
					popupWindow.hide();
				}
			});
			openDateChooser();
		});

		// While the popup is visible, focus is pulled back to the button.
		dateButton.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (popupWindow.isVisible()) {
					dateButton.requestFocus();
				}
			}
		});

		// Edits in the field reach setDate only when the old and new values differ.
		dateText.addPropertyChangeListener(PropertyName.VALUE, evt -> {
			if (!DateUtils.equals((Date) evt.getOldValue(), (Date) evt.getNewValue())) {
				setDate((Date) evt.getNewValue());
			}
		});

		addHierarchyListener(new RestoreSaveHierarchyListener(this));
	}

	private void openDateChooser() {
		// Here date is assigned directly, without setDate, so no events fire and the value is not
		// cut to month end.
		if (!nullable && date == null) {
			date = new Date();
		}
		// With no date, the popup opens on the current month.
		if (date == null) {
			buttonsMonth.setDate(new Date());
		} else {
			buttonsMonth.setDate(date);
		}
		// The popup is anchored just below the component's lower-left corner.
		popupWindow.show(this, 0, getHeight());
	}

	private void fireActionEvent() {
		var listeners = listenerList.getListeners(ActionListener.class);
		// A single event with the command "date" is shared by every listener.
		var evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "date");
		for (var listener : listeners) {
			listener.actionPerformed(evt);
		}
	}

	/**
	 * Time is removed first, then the date moves to the last day of that month.
	 */
	private static Date clearDate(Date date) {
		return DateUtils.getLastDayOfMonth(DateUtils.removeTimeFromDate(date));
	}
}
