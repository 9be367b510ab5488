/*
 * Owns the three hide check boxes and turns their combined state into a row filter for the
 * instrument data table. Each box calls abstractInstrDataPanel.updateTable when clicked.
 * getTableMoFilter encodes the current selection as a sum of one character code per checked box,
 * and switches on that sum to pick a filter built on isOpenDay and the given
 * EmptyInstrDataFunctor.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Creates the hide check boxes and return the filter that must be applied on the MoTable.
 */
class InstrDataHideCheckBoxes {
    /**
     * As ints these codes are W=87, M=77 and E=69. Their subset sums are E+M=146, E+W=156, M+W=164
     * and all three 233. Each sum is distinct and none equals a single code, so every combination
     * has exactly one switch case.
     */
    private static final char HIDE_WEEKEND_FILTER = 'W';
    private static final char HIDE_MISSING_INSTR_DATA_FILTER = 'M';
    private static final char HIDE_EXISTING_INSTR_DATA_FILTER = 'E';

    private final JCheckBox hideWeekEndChk;
    private final JCheckBox hideExistingChk;
    private final JCheckBox hideMissingChk;
    /**
     * Used by isOpenDay to read the date field of each table row.
     */
    private final InstrDataKeyFields keyFields;

    InstrDataHideCheckBoxes(String hideExistingLabel, String hideMissingLabel, InstrDataKeyFields keyFields,
                            AbstractInstrDataPanel abstractInstrDataPanel) {
        this.keyFields = keyFields;
        hideWeekEndChk = new JCheckBox(ATRResource.getString("InstrDataPanel.hide.weekend"));
        hideExistingChk = new JCheckBox(hideExistingLabel);
        hideMissingChk = new JCheckBox(hideMissingLabel);

        // One shared listener, so any of the three boxes triggers the same table update.
        final ActionListener filterTableActionListener = e -> abstractInstrDataPanel.updateTable();

        hideWeekEndChk.addActionListener(filterTableActionListener);
        hideExistingChk.addActionListener(filterTableActionListener);
        hideMissingChk.addActionListener(filterTableActionListener);
    }

    /**
     * Builds a new panel on each call, laid out in the order existing, missing, weekend.
     */
    JPanel getFilterPanel() {
        return GUIGridPanelBuilder.init()
                .add(getHideExistingChk())
                .add(getHideMissingChk())
                .add(getHideWeekEndChk())
                .getFilledPanel();
    }

    JCheckBox getHideWeekEndChk() {
        return hideWeekEndChk;
    }

    JCheckBox getHideExistingChk() {
        return hideExistingChk;
    }

    JCheckBox getHideMissingChk() {
        return hideMissingChk;
    }

    /**
     * @param emptyInstrDataFunctor the functor used to determine whether an {@link InstrumentData} is empty or not.
     * @return the filter to apply on the instrument data table.
     */
    MoFilter getTableMoFilter(EmptyInstrDataFunctor emptyInstrDataFunctor) {
        // Stays 0 when no box is checked, which falls through to the default case.
        int filter = 0;

        if (hideExistingChk.isSelected()) {
            filter = filter + HIDE_EXISTING_INSTR_DATA_FILTER;
        }

        if (hideMissingChk.isSelected()) {
            filter = filter + HIDE_MISSING_INSTR_DATA_FILTER;
        }

        if (hideWeekEndChk.isSelected()) {
            filter = filter + HIDE_WEEKEND_FILTER;
        }

        // the filter value is the sum of the selected check box codes
        switch (filter) {
            case HIDE_WEEKEND_FILTER:
                return this::isOpenDay; //keep only the open days
            case HIDE_EXISTING_INSTR_DATA_FILTER:
                // Hiding existing data keeps only the rows the functor reports as empty.
                return emptyInstrDataFunctor::isEmptyInstrData;
            case HIDE_MISSING_INSTR_DATA_FILTER:
                return mo -> !emptyInstrDataFunctor.isEmptyInstrData(mo);
            // Hiding both existing and missing rows leaves nothing, whatever the weekend box says.
            case HIDE_EXISTING_INSTR_DATA_FILTER + HIDE_MISSING_INSTR_DATA_FILTER + HIDE_WEEKEND_FILTER:
                return MoFilter.NONE; //does not show any rows
            case HIDE_EXISTING_INSTR_DATA_FILTER + HIDE_MISSING_INSTR_DATA_FILTER:
                return MoFilter.NONE; //does not show any rows
            case HIDE_EXISTING_INSTR_DATA_FILTER + HIDE_WEEKEND_FILTER:
                return mo -> isOpenDay(mo) && emptyInstrDataFunctor.isEmptyInstrData(mo);
            case HIDE_MISSING_INSTR_DATA_FILTER + HIDE_WEEKEND_FILTER:
                return mo -> !emptyInstrDataFunctor.isEmptyInstrData(mo) && isOpenDay(mo);
            // Reached only with filter 0, since every non-zero sum has its own case, so every row
            // is shown.
            default:
                return MoFilter.ALL;
        }
    }

    /**
     * A row counts as open unless DateUtils reports its date as a weekend day.
     */
    private boolean isOpenDay(ManagedObject instrDataMo) {
        final Date instrDataDate = instrDataMo.get(keyFields.getDate());
        return !DateUtils.isWeekEndDay(instrDataDate);
    }

}
