/*
 * Shows two radio buttons that choose how the last day of a monthly calendar is taken. Selecting
 * one writes "lastOpenDay" or "lastCalendarDay" into MONTHLY_LAST_DAY of the calendar parameter
 * object last selected in the shared selection handler. The constructor stores the collaborators
 * before createMonthlyPanel builds the buttons, since the builder needs them.
 * updateMonthlyDefaultValues works the other way: it clears the weekly and daily fields of a given
 * parameter object and sets the buttons from its stored monthly value.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MonthlySettingPanel extends JPanel {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;

    private JRadioButton monthlyOpenDay;
    private JRadioButton monthlyCalendarDay;

    public MonthlySettingPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(new BorderLayout());

        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;

        add(createMonthlyPanel(), BorderLayout.CENTER);
    }

    /**
     * JPanel.setEnabled does not pass the state to child components, so each radio button is
     * switched here as well.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        monthlyOpenDay.setEnabled(enabled);
        monthlyCalendarDay.setEnabled(enabled);
    }

    private JPanel createMonthlyPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

        JPanel monthlyPanel = radioButtonPanelBuilder
                .addRadioButton(ATRResource.getString("calendarCharacteristicsPanel.endOfMonth.openDay"), isSelected -> {
                    if (isSelected) {
                        ManagedObject calendarParamMo = getLastCalendarParamMo();
                        // With no parameter object selected, the click is ignored and nothing is
                        // written.
                        if(calendarParamMo == null) {
                            return;
                        }
                        moSet.update(calendarParamMo.getKey(), CalendarParamType.MONTHLY_LAST_DAY, "lastOpenDay");
                    }
                }).addRadioButton(ATRResource.getString("calendarCharacteristicsPanel.endOfMonth.calendar"), isSelected -> {
                    if (isSelected) {
                        ManagedObject calendarParamMo = getLastCalendarParamMo();
                        if(calendarParamMo == null) {
                            return;
                        }
                        moSet.update(calendarParamMo.getKey(), CalendarParamType.MONTHLY_LAST_DAY, "lastCalendarDay");
                    }
                }).newRow()
                .getPanelWithoutSelection();

        // Indexes follow the order of the addRadioButton calls: 0 is open day, 1 is calendar day.
        monthlyOpenDay = radioButtonPanelBuilder.getRadioButton(0);
        monthlyCalendarDay = radioButtonPanelBuilder.getRadioButton(1);

        monthlyPanel.setName("MONTHLY_PANEL");
        monthlyPanel.setBorder(BorderFactory.createTitledBorder(CalendarCharacteristicsPanel.getFrequencyLabel(3, moSet, descriptionHandler)));

        return monthlyPanel;
    }

    /**
     * Writes to the object passed in, not to the last selected one that the button listeners use.
     */
    void updateMonthlyDefaultValues(ManagedObject calendarParamMo) {
        // Reset weekly and daily values
        for(Field field : CalendarParamType.getWeeklyFields()) {
            moSet.update(calendarParamMo.getKey(), field, null);
        }
        for(Field field : CalendarParamType.getDailyFields()) {
            moSet.update(calendarParamMo.getKey(), field, null);
        }

        // Keeps a stored monthly choice. When none is stored, open day becomes the default and
        // "lastOpenDay" is written.
        if(CalendarParamType.isMonthlyOpenDay(calendarParamMo) || CalendarParamType.isMonthlyCalendarDay(calendarParamMo)) {
            // A stored value selects the matching button, and the other is set to false.
            monthlyOpenDay.setSelected(CalendarParamType.isMonthlyOpenDay(calendarParamMo));
            monthlyCalendarDay.setSelected(CalendarParamType.isMonthlyCalendarDay(calendarParamMo));
        } else {
            // With no stored choice, open day is shown and "lastOpenDay" is written straight to
            // the given object, so its value matches the button even if it is not the last
            // selected one.
            monthlyOpenDay.setSelected(true);
            moSet.update(calendarParamMo.getKey(), CalendarParamType.MONTHLY_LAST_DAY, "lastOpenDay");
        }
    }

    /**
     * Null when the selection handler has no calendar parameter object, which both listeners check
     * for.
     */
    private ManagedObject getLastCalendarParamMo() {
        return selectionHandler.getLastSelectedMo(CalendarParamType.INSTANCE);
    }
}
