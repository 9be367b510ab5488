/*
 * Validates dates taken from two DateComponents. On a failed check it shows a localized message
 * over parentComponent and returns false; true means every check passed.
 */
package com.brabetor.client.utils.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.calendar.DateComponent;

import java.awt.Component;
import java.util.Date;

public class DateChecker {

    public static boolean checkFromToDates(DateComponent fromDateCombo, DateComponent toDateCombo, Component parentComponent) {

        Date fromDate = fromDateCombo.getDate();
        Date toDate = toDateCombo.getDate();

        // The checks run in the order missing start, missing end, start after end, and the first
        // failure returns, so one call shows at most one message.
        if (fromDate == null) {
            MessageDialog.showMessageDialog(parentComponent, ATRResource.getString("Message.UnknownBeginDate"));
            return false;
        }

        if (toDate == null) {
            MessageDialog.showMessageDialog(parentComponent, ATRResource.getString("Message.UnknownEndDate"));
            return false;
        }

        if (DateUtils.isAfter(fromDate, toDate)) {
            MessageDialog.showMessageDialog(parentComponent, ATRResource.getString("EndDateBeforeBeginDate"));
            return false;
        }

        return true;
    }

    public static boolean checkOneYearLimit(DateComponent fromDateCombo, DateComponent endDateComboBox, Component parentComponent) {

        Date fromDate = fromDateCombo.getDate();
        Date toDate = endDateComboBox.getDate();

        // The limit applied is three months: the check fails when the end date is strictly after
        // fromDate plus three months, so an end exactly three months later passes. Nulls are not
        // checked here; checkFromToDates covers them and can run first.
        if (DateUtils.addMonths(fromDate, 3).before(toDate)) {
            MessageDialog.showMessageDialog(parentComponent, ATRResource.getString("fiaDataControls.threeMonthsLimit"));
            return false;
        }
        return true;
    }

}
