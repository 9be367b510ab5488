/*
 * Edits an integer field of the selected managed object as a delay in hours, shown as a day (0 to
 * 31) and an hour of the day (0 to 23). A read-only text field shows the current choice. Clicking
 * it, or an action on it, toggles a popup that holds a days combo box and an hours combo box.
 * Selection and update callbacks load the stored value into the combos through setValue. Each
 * combo change refreshes the text and writes 24 * day + hour back through the MoSet. The
 * disableEdition flag stops those writes while a value is being loaded, and the inEvent flag keeps
 * the combo listeners and the popup toggle from re-entering each other.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.PopupWindow;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class JMoDelayDayAndHours extends JPanel implements MoSelectionListener, MoUpdateListener, AbstractMoComponent {

	/**
	 * Days run from 0 up to and including this bound, so the largest value that can be shown is 31
	 * * 24 + 23 = 767 hours; larger stored values are shown as blank.
	 */
	private static final int MAXIMUM_NUMBER_OF_DAYS = 31;
	private static final int MAXIMUM_NUMBER_OF_HOURS = 24;	

	private final IntegerField field;
	private final ObjectType objectType;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final boolean isRightReadOnly;
	
	/**
	 * Maps each number to the exact combo item instance. Day and Hour do not override equals, so
	 * setSelectedItem only finds an item when it is given the same object that is in the combo.
	 */
	private final Map<Integer, Day> dayByDay = new HashMap<Integer, Day>(); 
	private final Map<Integer, Hour> hourByHour = new HashMap<Integer, Hour>();
	
	private final JTextField textField = new JTextField(); 
	private final PopupWindow popupWindow = new PopupWindow(this);
	private JComboBox daysComboBox; 
	private JComboBox hoursComboBox;
	private ManagedObject selectedMo;
	
	/**
	 * True while setValue loads a value into the combos, so the action events this triggers
	 * refresh the text but do not write back into the managed object.
	 */
	private boolean disableEdition;

	private JMoColorUpdateListener colorListener;

	/**
	 * Reentrancy guard shared by both combo listeners and the popup toggle. When a combo listener
	 * changes the other combo, that combo's listener returns at once.
	 */
	private boolean inEvent = false; 

	public JMoDelayDayAndHours(IntegerField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.field = field;
		this.objectType = field.getObjectType();
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.isRightReadOnly = isRightReadOnly;

		setName(MoGuiUtils.getFieldFullName((Field) field));

		// Layout comes first because the combo boxes it builds are used by setValue, which the
		// callbacks registered next call.
		createLayout();
		registerListeners();

		updateColor(selectedMo);
	}

	/**
	 * @return number of hours ((day * 24) + hour)
	 */
	public Integer getValue() {
		Day selectedDay = (Day) daysComboBox.getSelectedItem();
		Hour selectedHour = (Hour) hoursComboBox.getSelectedItem();
		// Returns null when either combo is unset or on its blank entry (-1). Otherwise, for
		// example, day 2 and hour 5 give 24 * 2 + 5 = 53.
		if (selectedDay == null || selectedHour == null) { return null; }
		if (selectedDay.dayNumber == -1 || selectedHour.hour == -1) { return null; }
		return MAXIMUM_NUMBER_OF_HOURS * selectedDay.dayNumber + selectedHour.hour;
	}
	
	/**
	 * @param value number of hours ((day * 24) + hour)
	 */
	private void setValue(Integer value) {
		try {
			disableEdition = true;
			if (value == null) {
				daysComboBox.setSelectedIndex(0);
				hoursComboBox.setSelectedIndex(0);
				return;
			}
			// Splits hours back into a day and an hour: 53 gives day 53 / 24 = 2 and hour 53 % 24
			// = 5.
			int days = value / MAXIMUM_NUMBER_OF_HOURS;
			Day day = dayByDay.get(days);
			// Values above 767 find no Day. Negative values down to -23 divide to day 0, so the
			// sign is checked as well; both cases fall back to the blank entries.
			if (day == null || value < 0) { 
				daysComboBox.setSelectedIndex(0);
				hoursComboBox.setSelectedIndex(0);
				return; 
			}
			// Selecting the day fires the days listener, which picks hour 0 if the hour was blank;
			// the next line then replaces it with the real hour.
			daysComboBox.setSelectedItem(day);
			
			int hours = value % MAXIMUM_NUMBER_OF_HOURS;
			Hour hour = hourByHour.get(hours);
			hoursComboBox.setSelectedItem(hour);
		} finally {
			disableEdition = false;
		}
	}

	@Override
	public void moSelected(ManagedObject mo) {
		this.selectedMo = mo;
		
		// Editing is possible only with write rights and a single selected object; with no object,
		// the combos are reset to blank.
		setEnabled(!isRightReadOnly && (selectedMo != null));
		if (selectedMo == null) {
			setValue(null); 			
		} else {
			setValue((Integer)this.selectedMo.get((Field) field));
		}
		
		updateColor(mo);
	}

	private void updateColor(ManagedObject mo) {
		if (colorListener != null) {
			colorListener.update(mo);
		}
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		// Treat selection of several objects similarly to the
		// empty selection. On one hand, the field has several values
		// and cannot be edited. On the other hand, we don't want the
		// update handler to try to change any of these values.
		moSelected(null);
	}

	@Override
	public void moUpdated(ManagedObject mo, Field field, Object value) {
		if (!Utils.equals(selectedMo, mo)) {
			return;
		}
		if (!this.field.equals(field)) {
			return;
		}
		// Reloads from the object instead of using value, with writes suppressed by setValue, so a
		// change made elsewhere is shown without being written again.
		setValue((Integer)selectedMo.get((Field) this.field));
		updateColor(selectedMo);
	}

	private void registerListeners() {
		selectionHandler.addListener(objectType, this);
		moSet.addUpdateChangeListener(objectType, this);		
		// The colour listener decorates the text field, not the panel or the combos.
		colorListener = JMoColorUpdateListener.init((Field) field, moSet).
		setComponent(textField);
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		createDaysHoursComboPanel();
		createTextField();
		add(textField, BorderLayout.CENTER);
	}

	private void createDaysHoursComboPanel() {
		createDaysComboBox();
		createHoursComboBox();
		
        JPanel panelWithComboBoxes = GUIGridPanelBuilder.init()
			        .add(daysComboBox, new Insets(2, 2, 2, 2))
			        .add(hoursComboBox, new Insets(2, 2, 2, 2))
			        .getFilledPanel();
        JComboUtils.resize(daysComboBox);
        JComboUtils.resize(hoursComboBox);
        panelWithComboBoxes.setBorder(BorderFactory.createLineBorder(Color.GRAY.darker()));
        popupWindow.add(panelWithComboBoxes);
	}
	
	/**
	 * Hides the popup if it is showing; otherwise opens it just below this panel, unless the
	 * component is read-only. Returns at once while a guarded combo listener is running.
	 */
	private void toggleDaysHoursPanel() {
		synchronized (this) {
			if(inEvent) { return; }
			inEvent = true;
			try {
				if (popupWindow.isVisible()) {
		            popupWindow.hide();
		            return;
		        }
				if (isRightReadOnly) { return; }
		        popupWindow.show(this, 0, getHeight());
			} finally { 
				inEvent = false;
			}
		} 		
	}
	
	private void createTextField() {
		textField.setName("textField");
		textField.setEditable(false);
		// With write rights, the text field is disabled but painted white with black text, so it
		// looks like a normal field while the value can change only through the popup.
		if (!isRightReadOnly) {
			textField.setEnabled(false);
			textField.setBackground(Color.WHITE);
			textField.setDisabledTextColor(Color.BLACK);
		}	
		Dimension size = new Dimension(100, 20);
		textField.setMinimumSize(size);
		textField.setPreferredSize(size);
		textField.setMaximumSize(size);

		// Both an action on the text field and a mouse press on it toggle the popup.
		textField.addActionListener(e -> toggleDaysHoursPanel() );
        textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toggleDaysHoursPanel();
			}
		});
	}
	
	private void createDaysComboBox() {
		List<Day> days = new ArrayList<Day>();
		// adding an (blank) element to prevent having the first day (0) first selected in combo box 
		days.add(new Day(-1));
		// Days 0 to 31 take indices 1 to 32, after the blank entry at index 0;
		// handleNullValuesForHours relies on index 1 being day 0.
		for(int i = 0; i <= MAXIMUM_NUMBER_OF_DAYS; i++) {
			Day day = new Day(i);
			dayByDay.put(i, day);
			days.add(day);
		}
		daysComboBox = new JComboBox(days.toArray());
		daysComboBox.setName("days");
		// A days change first brings the hours combo into line with it, then refreshes the text,
		// writes the value and closes the popup. The inner hours change is ignored by its own
		// listener because inEvent is set.
		daysComboBox.addActionListener(e -> { 
			synchronized (this) {
				if (inEvent) { return; }
				inEvent = true;
				try {
					handleNullValuesForDays();
					updateTextFieldValue();
					popupWindow.hide();
				} finally { 
					inEvent = false;
				}
			}				   
	    });
	}
	
	/**
	 * Keeps both combos either blank or both set: a blank day blanks the hour, and a real day with
	 * a blank hour picks index 1, which is hour 0.
	 */
	private void handleNullValuesForDays() {
		Day selectedDay = (Day) daysComboBox.getSelectedItem();
		Hour selectedHour = (Hour) hoursComboBox.getSelectedItem();
		if (selectedDay.dayNumber == -1) {
			hoursComboBox.setSelectedIndex(0);
		} else if (selectedHour.hour == -1) {
			hoursComboBox.setSelectedIndex(1);
		}
	}
	
	/**
	 * Mirrors handleNullValuesForDays: a blank hour blanks the day, and a real hour with a blank
	 * day picks index 1, which is day 0.
	 */
	private void handleNullValuesForHours() {
		Day selectedDay = (Day) daysComboBox.getSelectedItem();
		Hour selectedHour = (Hour) hoursComboBox.getSelectedItem();		
		if (selectedHour.hour == -1) {
			daysComboBox.setSelectedIndex(0);
		} else if (selectedDay.dayNumber == -1) {
			daysComboBox.setSelectedIndex(1);			
		}
	}
	
	private void createHoursComboBox() {
		List<Hour> hours = new ArrayList<Hour>();
		hours.add(new Hour(-1));
		// Hours 0 to 23 take indices 1 to 24, after the blank entry at index 0.
		for(int i = 0; i < MAXIMUM_NUMBER_OF_HOURS; i++) {
			Hour hour = new Hour(i);
			hourByHour.put(i, hour);
			hours.add(hour);
		}
		hoursComboBox = new JComboBox(hours.toArray());
		hoursComboBox.setName("hours");
		hoursComboBox.addActionListener(e -> { 
			synchronized (this) {
				if(inEvent) { return; }
				inEvent = true;
				try {
					handleNullValuesForHours();
					updateTextFieldValue();
					popupWindow.hide();
				} finally {
					inEvent = false;
				}
			}			   
	    });
	}

	/**
	 * Every branch ends in updateValueInMo, so clearing the choice writes null to the object as
	 * well as emptying the text.
	 */
	private void updateTextFieldValue() {
		Day selectedDay = (Day) daysComboBox.getSelectedItem();
		Hour selectedHour = (Hour) hoursComboBox.getSelectedItem();
		if (selectedDay == null || selectedHour == null) {
			textField.setText("");
			updateValueInMo();
			return;
		}
		if (selectedDay.dayNumber == -1 || selectedHour.hour == -1) {
			textField.setText("");
			updateValueInMo();
			return;
		}
		textField.setText(selectedDay + " " + selectedHour);
		updateValueInMo();
	}

	private void updateValueInMo() {
		if (selectedMo == null) { return; }
		// Skipped while setValue is loading a value, so a value read from the object is not
		// written straight back.
		if (disableEdition) { return; }
		moSet.update(selectedMo.getKey(), (Field) field, getValue());
	}
	
	private static class Day {
		private static final String day = GUIResource.getGuiString("delay.day");
		
		private final int dayNumber;
		private final String text;
		
		private Day(int dayNumber) {
			DecimalFormat decimalFormat= new DecimalFormat();
			decimalFormat.setMinimumIntegerDigits(2);
			this.dayNumber = dayNumber;
			// Builds the text as the localized label followed by a number of at least two digits;
			// for example, day 3 gives the label followed by "03".
			this.text = day + decimalFormat.format(dayNumber);		
		}
		
		@Override
		public String toString() {
			if (dayNumber == -1) { return ""; }
			return text;
		}
	}
	
	private static class Hour {
		
		private final int hour;
		private final String text;
		
		private Hour(int hour) {
			// Formats the hour as HH:mm, so 7 gives "07:00". The text computed for -1 is never
			// shown, because toString returns an empty string for it.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			this.hour = hour;
			this.text = dateFormat.format(calendar.getTime());
		}
		
		@Override
		public String toString() {
			return (hour == -1)? "" : text;
		}
	}

}
