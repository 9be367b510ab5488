package com.brabetor.gui;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.panel.RestoreSaveHierarchyListener;
import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Permet d'afficher une date et une heure.
 *
 *
 */
@SuppressWarnings("serial")
public class DateTimeComponent extends DateComponent implements RestoreSaveFunctor {

	/** Name of combobox. */
	static final String DATE_COMBO_BOX_NAME = "dateComboBox";

	/** Name of this component. */
	static final String DATE_TIME_COMPONENT_NAME = "DateTimeComponent";

	/** The date combo box */
	private GUIDateComboBox dateComboBox;

	/** The spinner model */
	private SpinnerDateModel spinnerModel;

	/** Spinner to pick up the time */
	private JSpinner spinner;

	/**
	 * Create the date time component without a date
	 */
	public DateTimeComponent() {
		this(null);
	}

	/**
	 * Create the date time component with the specified date
	 *
	 * @param date Date to be display (can be null, in this case the time is set to the end of the current day)
	 */
	public DateTimeComponent(Date date) {
		// Create layout
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// Create components and add them on the panel
		add(createDateComboBox(date));
		add(createHourMinutesSpinner(date));
		addListeners();

		// Set internal information
		setName(DATE_TIME_COMPONENT_NAME);
		setOpaque(true);
	}

	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The child components must already exist, so this override must not be reached from a
		// superclass constructor before they are built.
		super.setEnabled(enabled);

		// Define the same settings on all child components
		dateComboBox.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	/**
	 * @see javax.swing.JComponent#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// Reports enabled only when this panel and both children are enabled, so enabling one
		// child on its own is not enough.
		return super.isEnabled() && dateComboBox.isEnabled() && spinner.isEnabled();
	}

	/**
	 * Define a name for the current component and append this name to child components.
	 *
	 * @param name Name to define on these components
	 */
	@Override
	public void setName(String name) {
		super.setName(name);

		// Define the same name on child components
		dateComboBox.setName(name + "." + DATE_COMBO_BOX_NAME);
	}

	/**
	 * Bind an action to the date field.
	 *
	 * @param actionListener a generic {@link ActionListener}
	 */
	@Override
	public void addActionListener(final ActionListener actionListener) {
		dateComboBox.addActionListener(actionListener);

		// Spinner changes reach the listener with a null event, so listeners must not read the
		// event.
		spinner.addChangeListener(e -> actionListener.actionPerformed(null));
	}

	/**
	 * Get date picker field.
	 *
	 * @return the date picker field
	 */
	@Override
	public GUIDateFormattedField getDateText() {
		return dateComboBox.getDateText();
	}

	/**
	 * Get the date from the date time component
	 *
	 * @return The date stored into the date time component
	 */
	@Override
	public Date getDate() {
		// Get components values
		Date date = dateComboBox.getDate();

		// Return directly null if the date combo box return null
		if (date == null) {
			return null;
		}

		// Concatenate date and time
		Date hoursMinutesDate = spinnerModel.getDate();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(hoursMinutesDate);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);

		// Now, add hours and minutes to the current date
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);

		return calendar.getTime();
	}

	/**
	 * Put the date time on the component
	 *
	 * @param date Date to put on the date time component
	 */
	@Override
	public void setDate(Date date) {
		// Set the date into the date combo box
		dateComboBox.setDate(date);

		// Attribute the same date to the spinner
		if (date != null) {
			spinnerModel.setValue(date);
		} else {
			spinnerModel.setValue(initializeDateWithEndOfDay());
		}
	}

	/**
	 * Creates and returns a date combo box
	 *
	 * @param date The date to display in the date combo box
	 * @return The date combo box created
	 */
	private GUIDateComboBox createDateComboBox(Date date) {
		// Create the date combo box
		dateComboBox = new GUIDateComboBox();
		dateComboBox.setPreferredSize(new Dimension(80, 20));
		dateComboBox.setDate(date);
		dateComboBox.setName(DATE_COMBO_BOX_NAME);

		return dateComboBox;
	}

	/**
	 * Create the hours minutes spinner
	 *
	 * @param date The date wicht will be display in the spinner
	 * @return The hours minutes spinner
	 */
	private JSpinner createHourMinutesSpinner(Date date) {
		// If the date is null, use the default date
		Date initialDate = date;
		if (date == null) {

			// Initialize date
			initialDate = initializeDateWithEndOfDay();
		}

		// Create the spinner
		spinnerModel = new SpinnerDateModel(initialDate, null, null, Calendar.HOUR_OF_DAY);
		spinner = new JSpinner();
		spinner.setModel(spinnerModel);
		spinner.setEditor(new JSpinner.DateEditor(spinner, "HH:mm"));
		spinner.setPreferredSize(new Dimension(50, 20));

		return spinner;
	}

	/**
	 * Get the current date with the time set to the end of the day
	 *
	 * @return The current date at 23:59:00
	 */
	private Date initializeDateWithEndOfDay() {
		// Seconds are set to 0, so the default end of day is 23:59:00, not 23:59:59.
		return DateUtils.resetHoursMinutesSeconds(new Date(), 23, 59, 0);
	}

	/**
	 * @see com.brabetor.gui.mo.panel.RestoreSaveFunctor#restoreComponentPreferences(java.lang.String)
	 */
	@Override
	public void restoreComponentPreferences(String screenCode) {
		// If restore component is not enabled, do nothing
		if (!UserPreferencesManager.isRestoreComponentEnabled()) {
			return;
		}

		// Retrieve value from the preferences
		String value = UserPreferencesManager.getComponentValue(screenCode, this.getName());

		// Parse the value
		if (StringUtils.isNotEmpty(value)) {

			// Set the date on the current component
			setDate(DateUtils.parseTime(value));
		}
	}

	/**
	 * @see com.brabetor.gui.mo.panel.RestoreSaveFunctor#saveComponentPreferences(java.lang.String)
	 */
	@Override
	public void saveComponentPreferences(String screenCode) {
		// If restore component is not enabled, do nothing
		if (!UserPreferencesManager.isRestoreComponentEnabled()) {
			return;
		}

		// Format the date of the current component as a string
		String value = DateUtils.formatTime(getDate());

		// Store the value into the preferences
		UserPreferencesManager.setComponentValue(screenCode, getName(), value);
	}

	/**
	 * This current component does not embed other components which can implement the save user preferences
	 * interface. So, this method is not usefull.
	 *
	 * @see com.brabetor.gui.mo.panel.RestoreSaveFunctor#addRestoreFunctor(com.brabetor.gui.mo.panel.RestoreSaveFunctor)
	 */
	@Override
	public void addRestoreFunctor(RestoreSaveFunctor functor) {
	}

	/**
	 * Add listeners
	 */
	private void addListeners() {
		// Add the restore hierarchy listener
		addHierarchyListener(new RestoreSaveHierarchyListener(this));
	}
}
