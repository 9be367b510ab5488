/*
 * Edits the weekly settings of a calendar parameter object. A day-of-week combo writes WEEKLY_DAY,
 * three shift radio buttons write "forward", "backward" or a day name into WEEKLY_DAY_OFF_SHIFT,
 * and two end-of-month check boxes write WEEKLY_END_OF_MONTH. The combos show localized day
 * descriptions, and daysOfWeekByDescription maps them back to the day names that are stored. Every
 * listener writes through updateParamMo to the parameter object last selected in the shared
 * selection handler. updateWeeklyDefaultValues runs the other way, setting the widgets from a
 * given parameter object after clearing its monthly and daily fields.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WeeklySettingPanel extends JPanel {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;

    private JRadioButton weeklyShiftForward;
    private JRadioButton weeklyShiftBackward;
    private JRadioButton weeklyShiftFixedDay;

    private JCheckBox weeklyEndOfMonthCalendar;
    private JCheckBox weeklyEndOfMonthOpenDay;

    private JComboBox weeklyDaysCombo;
    private JComboBox weeklyShiftFixedDaysCombo;
    /**
     * Keyed by localized text, so two days with the same resource string would leave one entry,
     * and the combos would list fewer than seven days.
     */
    private Map<String, DayOfWeek> daysOfWeekByDescription;

    public WeeklySettingPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(new BorderLayout());

        // Must run before createWeeklyPanel, because both day combos are filled from this map.
        loadData();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;

        add(createWeeklyPanel(), BorderLayout.CENTER);
    }

    /**
     * Child components do not follow JPanel.setEnabled, so every button, check box and combo is
     * switched here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        weeklyShiftForward.setEnabled(enabled);
        weeklyShiftBackward.setEnabled(enabled);
        weeklyShiftFixedDay.setEnabled(enabled);

        weeklyEndOfMonthCalendar.setEnabled(enabled);
        weeklyEndOfMonthOpenDay.setEnabled(enabled);

        weeklyDaysCombo.setEnabled(enabled);
        weeklyShiftFixedDaysCombo.setEnabled(enabled);
    }

    /**
     * The name is both the resource key and the value stored in the parameter object, and the
     * description is the localized text shown in the combos. Ordering is by index, 0 for monday
     * through 6 for sunday.
     */
    private static class DayOfWeek implements Comparable {
        private final Integer index;
        private final String name;
        private final String description;

        private DayOfWeek(int index, String name, String description) {
            this.index = index;
            this.name = name;
            this.description = description;
        }

        @Override
        public int compareTo(Object dayOfWeek) {
            // This day sorts before null or any other type.
            if (dayOfWeek == null) {
                return -1;
            }
            if (dayOfWeek instanceof DayOfWeek) {
                return index.compareTo(((DayOfWeek) dayOfWeek).index);
            }
            return -1;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    private void loadData() {
        daysOfWeekByDescription = new HashMap<>();
        // The indexes give the combo order, since the map itself keeps none.
        addDayOfWeek("monday", 0);
        addDayOfWeek("tuesday", 1);
        addDayOfWeek("wednesday", 2);
        addDayOfWeek("thursday", 3);
        addDayOfWeek("friday", 4);
        addDayOfWeek("saturday", 5);
        addDayOfWeek("sunday", 6);
    }

    private void addDayOfWeek(String day, int index) {
        DayOfWeek dayOfWeek = new DayOfWeek(index, day, ATRResource.getString(day));
        daysOfWeekByDescription.put(dayOfWeek.getDescription(), dayOfWeek);
    }

    private JPanel createWeeklyPanel() {

        // Days combo
        weeklyDaysCombo = createDaysComboBox();
        weeklyDaysCombo.setName("weeklyDays");
        weeklyDaysCombo.addItemListener(e -> {
            // Only the SELECTED event is handled; the DESELECTED event for the previous item would
            // otherwise write the old day.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                DayOfWeek dayOfWeek = daysOfWeekByDescription.get(e.getItem());
                updateParamMo(CalendarParamType.WEEKLY_DAY, dayOfWeek.getName());
            }
        });

        // Shift combo
        weeklyShiftFixedDaysCombo = createDaysComboBox();
        weeklyShiftFixedDaysCombo.setName("weeklyShiftStaticDays");
        weeklyShiftFixedDaysCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Picking a day here writes it as the shift value, turning WEEKLY_DAY_OFF_SHIFT
                // into a fixed day.
                DayOfWeek dayOfWeek = daysOfWeekByDescription.get(e.getItem());
                updateParamMo(CalendarParamType.WEEKLY_DAY_OFF_SHIFT, dayOfWeek.getName());
            }
        });

        // Weekly panel
        JPanel weeklyPanel = GUIGridPanelBuilder.init()
                .add(GUIGridPanelBuilder.init()
                        .add(ATRResource.getString("calendarCharacteristicsPanel.weekly.day"), weeklyDaysCombo).getFilledPanel()).newRow()
                .add(createShiftPanel()).newRow()
                .add(createEndOfMonthPanel()).getFilledPanel();

        weeklyPanel.setName("WEEKLY_PANEL");
        weeklyPanel.setBorder(BorderFactory.createTitledBorder(CalendarCharacteristicsPanel.getFrequencyLabel(2, moSet, descriptionHandler)));

        return weeklyPanel;
    }

    /**
     * Each call makes its own model, so the two combos select independently. Map values come out
     * in no set order, and sorting by index lists monday through sunday.
     */
    private JComboBox createDaysComboBox() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        DefaultComboBoxModel daysComboBoxModel = new DefaultComboBoxModel();
        List<DayOfWeek> daysOfWeek = new ArrayList<>(daysOfWeekByDescription.values());
        Collections.sort(daysOfWeek);
        for (DayOfWeek day : daysOfWeek) {
            daysComboBoxModel.addElement(day.getDescription());
        }

        return editorFactory.getJComboBox(daysComboBoxModel);
    }

    private JPanel createEndOfMonthPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        weeklyEndOfMonthCalendar = editorFactory.getJCheckBox(ATRResource.getString("calendarCharacteristicsPanel.endOfMonth.calendar"));
        weeklyEndOfMonthOpenDay = editorFactory.getJCheckBox(ATRResource.getString("calendarCharacteristicsPanel.endOfMonth.openDay"));
        // The two checkboxes act as a pair that excludes each other. Selecting one clears the
        // other and writes its value, and clearing both clears the stored value.
        weeklyEndOfMonthCalendar.addChangeListener(e -> {
            // A ChangeListener also fires on press and rollover, so the same value can be written
            // more than once per click.
            if (weeklyEndOfMonthCalendar.isSelected()) {
                weeklyEndOfMonthOpenDay.setSelected(false);
                updateParamMo(CalendarParamType.WEEKLY_END_OF_MONTH, "lastCalendarDay");
            } else if (!weeklyEndOfMonthOpenDay.isSelected()) {
                updateParamMo(CalendarParamType.WEEKLY_END_OF_MONTH, null);
            }
        });
        weeklyEndOfMonthOpenDay.addChangeListener(e -> {
            if (weeklyEndOfMonthOpenDay.isSelected()) {
                weeklyEndOfMonthCalendar.setSelected(false);
                updateParamMo(CalendarParamType.WEEKLY_END_OF_MONTH, "lastOpenDay");
            } else if (!weeklyEndOfMonthCalendar.isSelected()) {
                updateParamMo(CalendarParamType.WEEKLY_END_OF_MONTH, null);
            }
        });

        // End of month panel
        return GUIGridPanelBuilder.init().add(weeklyEndOfMonthCalendar).add(weeklyEndOfMonthOpenDay).newRow().getFilledPanel();
    }

    private JPanel createShiftPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

        // The fixed-day button carries the shift combo beside it. The getRadioButton indexes below
        // follow this order: 0 forward, 1 backward, 2 fixed day.
        radioButtonPanelBuilder
                .addRadioButton(ATRResource.getString("calendarCharacteristicsPanel.shift.forward"), isSelected -> {
                    if (isSelected) {
                        updateParamMo(CalendarParamType.WEEKLY_DAY_OFF_SHIFT, "forward");
                    }
                }).addRadioButton(ATRResource.getString("calendarCharacteristicsPanel.shift.backward"), isSelected -> {
                    if (isSelected) {
                        updateParamMo(CalendarParamType.WEEKLY_DAY_OFF_SHIFT, "backward");
                    }
                })
                .addRadioButton(ATRResource.getString("calendarCharacteristicsPanel.shift.fixedDay"), weeklyShiftFixedDaysCombo, isSelected -> {
                    if (isSelected) {
                        String selectedItem = (String) weeklyShiftFixedDaysCombo.getSelectedItem();
                        // With no day chosen yet, nothing is written and the previous shift value
                        // stays.
                        if(selectedItem == null) {
                            return;
                        }
                        DayOfWeek dayOfWeek = daysOfWeekByDescription.get(selectedItem);
                        updateParamMo(CalendarParamType.WEEKLY_DAY_OFF_SHIFT, dayOfWeek.getName());
                    }
                })
                .newRow();

        weeklyShiftForward = radioButtonPanelBuilder.getRadioButton(0);
        weeklyShiftBackward = radioButtonPanelBuilder.getRadioButton(1);
        weeklyShiftFixedDay = radioButtonPanelBuilder.getRadioButton(2);

        return radioButtonPanelBuilder.getPanelWithoutSelection();
    }

    private ManagedObject getLastCalendarParamMo() {
        return selectionHandler.getLastSelectedMo(CalendarParamType.INSTANCE);
    }

    /**
     * Switching to weekly clears all monthly and daily fields. An unset weekly day defaults to
     * Monday in the combo, and "monday" is written.
     */
    void updateWeeklyDefaultValues(ManagedObject calendarParamMo) {
        // Reset monthly and daily values
        for(Field field : CalendarParamType.getMonthlyFields()) {
            // Clears go through updateParamMo, so they reach the last selected parameter object
            // rather than the argument, and nothing is written if none is selected.
            updateParamMo(field, null);
        }
        for(Field field : CalendarParamType.getDailyFields()) {
            updateParamMo(field, null);
        }

        if (calendarParamMo.get(CalendarParamType.WEEKLY_DAY) == null) {
            // Setting the combo can also fire its item listener, which writes "monday" to the last
            // selected object; the explicit update below writes it as well.
            weeklyDaysCombo.setSelectedItem(findDescriptionByName("monday"));
            updateParamMo(CalendarParamType.WEEKLY_DAY, "monday");
        } else {
            weeklyDaysCombo.setSelectedItem(findDescriptionByName(calendarParamMo.get(CalendarParamType.WEEKLY_DAY)));
        }
        // The shift field holds either a day name or "forward"/"backward", and only a day name has
        // a description. So "forward" gives null and falls to the else branch, while "friday"
        // selects the fixed-day button.
        String dayDescription = findDescriptionByName(calendarParamMo.get(CalendarParamType.WEEKLY_DAY_OFF_SHIFT));
        if (dayDescription != null) {
            weeklyShiftFixedDaysCombo.setSelectedItem(dayDescription);
            weeklyShiftFixedDay.setSelected(true);
            // Re-enabled here since the forward and backward branches can leave the combo
            // disabled.
            weeklyShiftFixedDaysCombo.setEnabled(true);
        } else {
            if(CalendarParamType.isWeeklyShiftForward(calendarParamMo)) {
                weeklyShiftForward.setSelected(CalendarParamType.isWeeklyShiftForward(calendarParamMo));
                weeklyShiftFixedDaysCombo.setSelectedItem(null);
                weeklyShiftFixedDaysCombo.setEnabled(false);
            } else if(CalendarParamType.isWeeklyShiftBackward(calendarParamMo)) {
                weeklyShiftBackward.setSelected(CalendarParamType.isWeeklyShiftBackward(calendarParamMo));
                weeklyShiftFixedDaysCombo.setSelectedItem(null);
                weeklyShiftFixedDaysCombo.setEnabled(false);
            } else {
                // With nothing stored, forward is shown as the default; the combo is cleared but
                // its enabled state is left unchanged.
                weeklyShiftForward.setSelected(true);
                weeklyShiftFixedDaysCombo.setSelectedItem(null);
            }
        }
        // A stored calendar-day option is checked first, so unchecking the open-day box shown for
        // the previous calendar does not clear it.
        if (CalendarParamType.isWeeklyEndOfMonthCalendar(calendarParamMo)) {
            weeklyEndOfMonthCalendar.setSelected(true);
        }
        weeklyEndOfMonthOpenDay.setSelected(CalendarParamType.isWeeklyEndOfMonthOpenDay(calendarParamMo));
        // Set last: checking open day above clears the calendar box through its listener, so the
        // stored calendar state is applied again afterwards.
        weeklyEndOfMonthCalendar.setSelected(CalendarParamType.isWeeklyEndOfMonthCalendar(calendarParamMo));
    }

    /**
     * Does nothing when no calendar parameter object is selected.
     */
    private void updateParamMo(Field field, Object value) {
        ManagedObject lastCalendarParamMo = getLastCalendarParamMo();
        if(lastCalendarParamMo != null) {
            moSet.update(lastCalendarParamMo.getKey(), field, value);
        }
    }

    /**
     * Linear search over the seven days; a null or unknown name, such as "forward", returns null.
     */
    private String findDescriptionByName(String dayOfWeekName) {
        for (DayOfWeek dayOfWeek : daysOfWeekByDescription.values()) {
            if (dayOfWeek.getName().equals(dayOfWeekName)) {
                return dayOfWeek.getDescription();
            }
        }
        return null;
    }
}
