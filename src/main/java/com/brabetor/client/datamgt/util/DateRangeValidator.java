package com.brabetor.client.datamgt.util;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUINumericField;

import java.awt.Component;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Utility class to check date ranges and keep history
 */
public class DateRangeValidator {

	private DateRangeValidator()
	{
		// Thrown so that even a reflective call cannot create an instance of this static-only
		// class.
		throw new AssertionError();
	}

	/**
	 * check date range or keep history dates
	 * 
	 * @param beginDate
	 *            beginDate
	 * @param endDate
	 *            endDate
	 * @param isKeepHistorySelected
	 *            true if the option is activated, false otherwise
	 * @param guiNumericField
	 *            guiNumericField
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * 
	 * @return true if all dates are valid, false otherwise
	 */
	public static boolean checkDatesAndKeepHistory(Date beginDate, Date endDate, boolean isKeepHistorySelected,
			GUINumericField guiNumericField, Component component, String title) {
		// Every failing check shows its own dialog, so the user can see a keep-history message and
		// a date message in the same call.
		boolean checkDate = true;

		// With keep-history off, or with no field given, the day count is never read.
		if (isKeepHistorySelected && guiNumericField != null) {
			// A null result means the field does not hold a usable whole number; zero days passes.
			Integer days = DoubleUtils.getInteger(guiNumericField.getValue());

			if (days == null) {
				JOptionPane.showMessageDialog(component, ATRResource.getString("PurgeIFrame.dialog.keepHitory.msg"),
						title, JOptionPane.INFORMATION_MESSAGE);
				checkDate = false;
			}
			else if (days < 0) {
				JOptionPane.showMessageDialog(component, ATRResource.getString("PurgeIFrame.dialog.keepHitory.alwaysPositive"), title,
						JOptionPane.INFORMATION_MESSAGE);
				checkDate = false;
			}
		}
		// The date checks apply only when keep-history is off; only the first missing or wrong
		// date is reported.
		if (!isKeepHistorySelected && beginDate == null) {
			JOptionPane.showMessageDialog(component, ATRResource.getString("PurgeIFrame.dialog.beginDate.msg"), title,
					JOptionPane.INFORMATION_MESSAGE);
			checkDate = false;
		}
		else if (!isKeepHistorySelected && endDate == null) {
			JOptionPane.showMessageDialog(component, ATRResource.getString("PurgeIFrame.dialog.endDate.msg"), title,
					JOptionPane.INFORMATION_MESSAGE);
			checkDate = false;
		}
		else if (!isKeepHistorySelected && (DateUtils.compare(beginDate, endDate) < 0)) {
			JOptionPane.showMessageDialog(component, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"), title,
					JOptionPane.INFORMATION_MESSAGE);
			checkDate = false;
		}
		return checkDate;
	}
}
