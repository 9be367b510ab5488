/*
 * Holds the editors for the seven day-of-week fields of a calendar parameter record, laid out
 * Monday to Friday on one row and Saturday and Sunday on the next. The panel is titled with the
 * frequency label for 1. updateDailyDefaultValues resets a parameter record for daily use by
 * clearing the weekly and monthly fields. Unless the frequency is 1, it then marks Monday to
 * Friday.
 */
package com.brabetor.client.datamgt.calendar;

import static com.brabetor.calendar.CalendarParamType.DAILY_FRIDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_MONDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_SATURDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_SUNDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_THURSDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_TUESDAY;
import static com.brabetor.calendar.CalendarParamType.DAILY_WEDNESDAY;
import static com.brabetor.calendar.CalendarParamType.getMonthlyFields;
import static com.brabetor.calendar.CalendarParamType.getWeeklyFields;

import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DailySettingPanel extends JPanel {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    
    public DailySettingPanel(MoSet moSet, MoSelectionHandler selectionHandler,
            MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(new BorderLayout());
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;

        add(createDailyPanel(), BorderLayout.CENTER);
    }

    private JPanel createDailyPanel() {
        // The editors come from a factory bound to the shared MoSet, selection handler,
        // description handler and read-only flag.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        JPanel dailyPanel =
            GUIGridPanelBuilder.init()
                .add(editorFactory.getEditor(DAILY_MONDAY))
                .add(editorFactory.getEditor(DAILY_TUESDAY))
                .add(editorFactory.getEditor(DAILY_WEDNESDAY))
                .add(editorFactory.getEditor(DAILY_THURSDAY))
                .add(editorFactory.getEditor(DAILY_FRIDAY))
                .newRow()
                .add(editorFactory.getEditor(DAILY_SATURDAY))
                .add(editorFactory.getEditor(DAILY_SUNDAY))
            .getFilledPanel();
        dailyPanel.setName("DAILY_PANEL");
        // The title comes from CalendarCharacteristicsPanel with the frequency value 1.
        dailyPanel.setBorder(BorderFactory.createTitledBorder(CalendarCharacteristicsPanel.getFrequencyLabel(1, moSet, descriptionHandler)));
        return dailyPanel;
    }

    /**
     * Writes through moSet on the given parameter record. Every weekly and monthly field is set to
     * null first, whatever the frequency.
     */
    void updateDailyDefaultValues(ManagedObject calendarParamMo) {
      //reset parameters
        for (Field field : getWeeklyFields()) {
            moSet.update(calendarParamMo.getKey(), field, null);
        }
        for (Field field : getMonthlyFields()) {
            moSet.update(calendarParamMo.getKey(), field, null);
        }
        
        // Comparing through Integer.valueOf(1) also works for a null frequency. A frequency of 1
        // returns after the clearing. Any other value, for example 2 or null, sets Monday to
        // Friday to true. Saturday and Sunday are never written here, so they keep their earlier
        // values.
        if (Integer.valueOf(1).equals(calendarParamMo.get(CalendarParamType.FREQUENCY))) {
            return; //nothing to do
        }
        //set default value monday to friday
        moSet.update(calendarParamMo.getKey(), DAILY_MONDAY, true);
        moSet.update(calendarParamMo.getKey(), DAILY_TUESDAY, true);
        moSet.update(calendarParamMo.getKey(), DAILY_WEDNESDAY, true);
        moSet.update(calendarParamMo.getKey(), DAILY_THURSDAY, true);
        moSet.update(calendarParamMo.getKey(), DAILY_FRIDAY, true);
    }
    
}
