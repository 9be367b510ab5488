/*
 * Builds the calendar-days purge panel from a calendar combo with an "all" entry, a
 * holiday-calendars check box and a begin/end date panel. It passes the calendar code, the dates
 * and the check box state to PurgeBatchWrapper.launchPurgeCalendarDays. The constructor loads
 * calendars into the panel's own moSet before the layout builds a combo over that set. Picking a
 * calendar unchecks and disables the holiday box, and going back to "all" enables it again.
 * checkOther validates the dates, while no entity selection is required.
 */
package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.misc.CalendarType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel which contains the calendar days purge JComponents.
 */
public class CalendarDaysPurgePanel extends AbstractPurgePanel {

	/** The insets. */
	private static final Insets INSETS = new Insets(5,5,5,5);
	/** The check box that make holiday calendars be purged too. */
	private JCheckBox purgeHolidayCalendarsCheckBox;
	/** The calendar combo box. */
	private JMoComboBox calendarComboBox;
	/** The MoSet. */
	private MoSet moSet;

	/**
	 * Constructor.
	 *
	 * @param moAccess
	 *            the moAccess.
	 */
	public CalendarDaysPurgePanel(MoAccess moAccess) {
		super(false, moAccess);

		loadData();
		createLayout();
	}

	/**
	 * Loads data. This method is an override in order to only load what is necessary for this module.
	 */
	@Override
	protected void loadData() {
		// This private moSet hides the inherited field, so this loadData and the combo's editor
		// factory work on this set only.
		moSet = new MoSetImpl();
		// Only the name and the code are selected: the name is shown in the combo and the code is
		// sent to the batch.
		MoList calendarMos = moAccess.startQuery(CalendarType.INSTANCE)
				.select(CalendarType.CALENDAR_NAME)
				.select(CalendarType.CALENDAR_CODE)
				.execute();
		moSet.reset(CalendarType.INSTANCE, calendarMos);
	}

	/**
	 * Creates layout.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());

		add(createMainPanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(""));

	}

	/**
	 * Creates main panel.
	 *
	 * @return a JPanel.
	 */
	private JPanel createMainPanel() {
		// The combo is created before the check box, so its selection callback can run while
		// purgeHolidayCalendarsCheckBox is still null. The null check inside the callback covers
		// that case.
		calendarComboBox = createCalendarComboBox();
		purgeHolidayCalendarsCheckBox = createPurgeHolidayCalendarsCheckBox();

		JPanel selectionPanel = GUIGridPanelBuilder.init().add(new JLabel(moAccess.getDescriptionHandler().getName(CalendarType.INSTANCE)))
				.add(calendarComboBox).newRow()
				.add(purgeHolidayCalendarsCheckBox, 2).resizeAllComboBox().getFilledPanel();
		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		
		return GUIGridPanelBuilder.init().add(selectionPanel).newRow()
				.add(createPerformanceEndDatePanel(false)).getFilledPanel();
	}

	/**
	 * Creates the MO comboBox with all the calendars.
	 *
	 * @return a JMoComboBox.
	 */
	private JMoComboBox createCalendarComboBox() {
		// This local factory hides the inherited editorFactory and is built over this panel's
		// moSet, so the combo lists the calendars loaded above.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), false);
		
		JMoComboBox comboBox = editorFactory.getSelectionComboBox(CalendarType.CALENDAR_NAME, MoFilter.ALL, true,
				new SelectionChange() {
			@Override
			public void selected(ManagedObject selectedCalendarMo) {
				// A chosen calendar forces the holiday option off. The null choice clears the
				// calendar selection, so getCalendarCode then returns null.
				if (selectedCalendarMo != null) {
					selectionHandler.select(selectedCalendarMo);
					purgeHolidayCalendarsCheckBox.setSelected(false);
				} else {
					selectionHandler.clearSelection(CalendarType.INSTANCE);
				}
				// The box is enabled only while no calendar is selected.
				if(purgeHolidayCalendarsCheckBox != null) {
					purgeHolidayCalendarsCheckBox.setEnabled(selectedCalendarMo == null);
				}
			}
		}, new MoStringifier() {
			@Override
			public String toString(ManagedObject calendarMo, ReadOnlyMoSet moSet) {
				if (calendarMo == null) {
					// A null item is displayed with the "all" label.
					return ATRResource.getString("label.text.all");
				}
				return calendarMo.get(CalendarType.CALENDAR_NAME);
			}
		});
		comboBox.setName("calendarComboBox");
		comboBox.setEnabled(true);
		
		return comboBox;
	}

	/**
	 * Creates the check box "purge holiday calendars".
	 * 
	 * @return a {@link JCheckBox}
	 */
	private JCheckBox createPurgeHolidayCalendarsCheckBox() {
		JCheckBox checkBox = new JCheckBox(ATRResource.getString("calendar.purge.holiday.calendars"));
		checkBox.setName("purgeHolidayCalendarsCheckBox");
		
		return checkBox;
	}
	
	/**
	 * Once the parent has created both combos, the range defaults to ending today and beginning
	 * one day earlier.
	 */
	@Override
	protected void createDatesComboBox(boolean withMonthComponents) {
		super.createDatesComboBox(withMonthComponents);
		endDateComboBox.setDate(new Date());
		beginDateComboBox.setDate(DateUtils.removeDaysFromDate(new Date(), 1));
	}

	@Override
	protected String getTitle() {
		return ATRResource.getString("purge.calendar.days.title");
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		// No entity check is made: an empty calendar choice is allowed and sends a null code.
		return true;
	}

	@Override
	protected boolean checkOther() {
		// Rejects a missing begin date, then a missing end date, then any pair for which
		// DateUtils.compare(begin, end) is negative. Each case shows its own message, and only the
		// first failing check is reported.
		Date fromDate = beginDateComboBox.getDate();
		Date toDate = endDateComboBox.getDate();
		
		if (fromDate == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
			return false;
		} else if (toDate == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
			return false;
		} else if (DateUtils.compare(fromDate, toDate) < 0) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
			return false;
		} 
		return true;
	}

	@Override
	protected void launchPurge() throws Exception {
		// Unlike the data-import panel, this method lets any exception propagate to its caller.
		PurgeBatchWrapper.getInstance().launchPurgeCalendarDays(getCalendarCode(), getBeginDate(), getEndDate(),
				purgeHolidayCalendarsCheckBox.isSelected(), moAccess.getUserId());
	}

	
	private String getCalendarCode() {
		// Reads from the selection handler rather than the combo, so the value follows whatever
		// the SelectionChange callback last selected or cleared.
		ManagedObject calendarMo = selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
		if (calendarMo != null) {
			return calendarMo.get(CalendarType.CALENDAR_CODE);
		} else {	
			return null; 
		}
	}
}
