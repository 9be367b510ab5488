/*
 * Builds the frequency row for multi-date launches: a type combo chooses between a calendar combo
 * and a frequency combo, and only one of these two is visible and enabled at a time. Each combo's
 * item index maps by position onto CALENDAR_FREQUENCIES or FREQUENCIES, which is how a selection
 * turns into a TFrequencyType id and how an id is turned back into a selection. All three combo
 * fields stay null until createFrequencyPanel runs, so it must be called before
 * getMultiDatesFrequencyId or setSelectedFrequencyId. Changing the calendar or frequency combo
 * notifies dateModeCallBack.periodAndFrequencyChanged.
 */
package com.brabetor.client.panels.launcher.multidates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.launcher.DateMode;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.LauncherUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class MultiDatesFrequencyPanel {
    private final DateMode dateMode;
    private final DateModeCallBack dateModeCallBack;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    /**
     * Assigned in createFrequencyTypeCombo; its index is compared with CALENDAR_MODE and
     * FREQUENCY_MODE.
     */
    private JComboBox<String> frequencyTypeCombo;
    private JComboBox<String> calendarCombo;
    private JComboBox<String> frequencyCombo;

    /**
     * Order must match the labels built in createCalendarCombo, because combo indexes are used
     * directly as indexes into this array.
     */
    private static final ManagedObject[] CALENDAR_FREQUENCIES = {
            TFrequencyInstances.Frequency.MO_MONTH_ENDS, TFrequencyInstances.Frequency.MO_QUARTER_ENDS,
            TFrequencyInstances.Frequency.MO_YEAR_ENDS
    };
    /**
     * Order must match the four labels in createFrequencyCombo; index i of the combo stands for
     * FREQUENCIES[i].
     */
    private static final ManagedObject[] FREQUENCIES = {
            TFrequencyInstances.Frequency.MO_DAILY, TFrequencyInstances.Frequency.MO_WEEKLY,
            TFrequencyInstances.Frequency.MO_MONTHLY, TFrequencyInstances.Frequency.MO_QUARTERLY
    };

    /**
     * Item indexes of frequencyTypeCombo, matching the order of the two labels in
     * createFrequencyTypeCombo.
     */
    private static final int CALENDAR_MODE = 0;
    private static final int FREQUENCY_MODE = 1;

    public MultiDatesFrequencyPanel(DateMode dateMode, DateModeCallBack dateModeCallBack, MoSet moSet,
                                    MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        this.dateMode = dateMode;
        this.dateModeCallBack = dateModeCallBack;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
    }

    public void createFrequencyPanel(GUIGridPanelBuilder gridPanelBuilder) {
        // A new MoSelectionHandler is used here, so selections in these combos stay apart from
        // other selection handlers.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, rightReadOnly);

        // Both sub-combos share one cell, which works because the type combo keeps just one of
        // them visible.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(createCalendarCombo(editorFactory))
                .add(createFrequencyCombo(editorFactory))
                .getFilledPanel();

        gridPanelBuilder
                .add(ATRResource.getString("attribution.launch.multi.dates.frequencyType"),
                        createFrequencyTypeCombo(editorFactory))
                .add(filledPanel, new Insets(3, 0, 3, 0))
                .newRow();
    }

    public int getMultiDatesFrequencyId() {
        // Any index other than CALENDAR_MODE, including -1 for no selection, reads the frequency
        // combo.
        return frequencyTypeCombo.getSelectedIndex() == CALENDAR_MODE ? getCalendarFrequencyId() : getFrequencyId();
    }

    public void setSelectedFrequencyId(Integer multiDateFrequency) {

        // Calendar frequencies are searched before FREQUENCIES. The type combo is set first
        // because its listener resets the shown sub-combo to index 0, and the sub-combo is set
        // afterwards so the match is kept. For example, the id of CALENDAR_FREQUENCIES[2] gives
        // type index 0 and calendar index 2. An id found in neither list leaves every combo
        // unchanged.
        int i = 0;
        for (ManagedObject calendarFrequency : CALENDAR_FREQUENCIES) {
            if (calendarFrequency.get(TFrequencyType.ID).equals(multiDateFrequency)) {
                frequencyTypeCombo.setSelectedIndex(CALENDAR_MODE);
                calendarCombo.setSelectedIndex(i);
                return;
            }
            i++;
        }

        i = 0;
        for (ManagedObject calendarFrequency : FREQUENCIES) {
            if (calendarFrequency.get(TFrequencyType.ID).equals(multiDateFrequency)) {
                frequencyTypeCombo.setSelectedIndex(FREQUENCY_MODE);
                frequencyCombo.setSelectedIndex(i);
                return;
            }
            i++;
        }

    }

    private int getCalendarFrequencyId() {
        // With no selection (-1) the first calendar entry is used; the cast unboxes the stored id.
        if (calendarCombo.getSelectedIndex() == -1) return (int) CALENDAR_FREQUENCIES[0].get(TFrequencyType.ID);
        return (int) CALENDAR_FREQUENCIES[calendarCombo.getSelectedIndex()].get(TFrequencyType.ID);
    }

    private int getFrequencyId() {
        // Same fallback as the calendar case: index -1 maps to FREQUENCIES[0].
        if (frequencyCombo.getSelectedIndex() == -1) return (int) FREQUENCIES[0].get(TFrequencyType.ID);
        return (int) FREQUENCIES[frequencyCombo.getSelectedIndex()].get(TFrequencyType.ID);
    }

    private JComboBox<String> createCalendarCombo(JMoEditorFactory editorFactory) {
        MoStringifier stringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
        // Labels come from the TFrequencyType stringifier in array order, which keeps each index
        // aligned with CALENDAR_FREQUENCIES.
        calendarCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<>(new String[]{
                stringifier.toString(CALENDAR_FREQUENCIES[0], moSet),
                stringifier.toString(CALENDAR_FREQUENCIES[1], moSet),
                stringifier.toString(CALENDAR_FREQUENCIES[2], moSet)
        }));
        // The selection is made before the listener is attached, so building the combo doesn't
        // call dateModeCallBack.
        calendarCombo.setSelectedIndex(0);
        calendarCombo.setName(LauncherUtils.nameOf("calendarCombo", dateMode));
        calendarCombo.setVisible(true);
        calendarCombo.setEnabled(true);
        calendarCombo.addActionListener(e -> dateModeCallBack.periodAndFrequencyChanged());
        return calendarCombo;
    }

    private JComboBox<String> createFrequencyCombo(JMoEditorFactory editorFactory) {
        MoStringifier stringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
        frequencyCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<>(new String[]{
                stringifier.toString(FREQUENCIES[0], moSet),
                stringifier.toString(FREQUENCIES[1], moSet),
                stringifier.toString(FREQUENCIES[2], moSet),
                stringifier.toString(FREQUENCIES[3], moSet)
        }));
        frequencyCombo.setSelectedIndex(0);
        frequencyCombo.setName(LauncherUtils.nameOf("frequencyCombo", dateMode));
        // Starts hidden and disabled, since the type combo begins on CALENDAR_MODE.
        frequencyCombo.setVisible(false);
        frequencyCombo.setEnabled(false);
        frequencyCombo.addActionListener(e -> dateModeCallBack.periodAndFrequencyChanged());
        return frequencyCombo;
    }

    private JComboBox<String> createFrequencyTypeCombo(JMoEditorFactory factory) {
        frequencyTypeCombo = factory.getJComboBox(new DefaultComboBoxModel<>(new String[]{
                ATRResource.getString("attribution.launch.multi.dates.calendar"),
                ATRResource.getString("attribution.launch.multi.dates.frequency")
        }));
        frequencyTypeCombo.setName(LauncherUtils.nameOf("frequencyTypeCombo", dateMode));
        frequencyTypeCombo.setSelectedIndex(0);
        // Resetting the newly shown combo to index 0 goes through that combo's own listener, so
        // dateModeCallBack also learns of a mode switch.
        frequencyTypeCombo.addActionListener(e -> {
            if (frequencyTypeCombo.getSelectedIndex() == CALENDAR_MODE) {
                calendarCombo.setVisible(true);
                calendarCombo.setEnabled(true);
                calendarCombo.setSelectedIndex(0);
                frequencyCombo.setVisible(false);
                frequencyCombo.setEnabled(false);
            } else {
                frequencyCombo.setVisible(true);
                frequencyCombo.setEnabled(true);
                frequencyCombo.setSelectedIndex(0);
                calendarCombo.setVisible(false);
                calendarCombo.setEnabled(false);
            }
        });
        return frequencyTypeCombo;
    }
}
