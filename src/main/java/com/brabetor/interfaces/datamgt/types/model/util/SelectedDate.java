package com.brabetor.interfaces.datamgt.types.model.util;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers that work at day granularity.
 */
public class SelectedDate {

	/**
	 * Compares two dates ignoring the time part. A null date is considered later
	 * than any non null date.
	 * 
	 * @param dateInf
	 * @param dateSup
	 * @return 0 if equal, +1 if dateSup is after dateInf, -1 otherwise
	 */
	public static int compare(Date dateInf, Date dateSup) {

		// Null means an open bound, placed after every real date, so two nulls are equal.
		if (dateInf == null && dateSup == null) {
			return 0;
		}
		if (dateInf == null) {
			return -1;
		}
		if (dateSup == null) {
			return +1;
		}

		dateInf = DateUtils.removeTimeFromDate(dateInf);
		dateSup = DateUtils.removeTimeFromDate(dateSup);

		// The sign of the time difference decides the result; the return value is only 0, +1 or
		// -1.
		long differenceDate = dateSup.getTime() - dateInf.getTime();
		if (differenceDate == 0L) {
			return 0;
		}
		if (differenceDate > 0L) {// dateSup>dateInf => dateSup EST_SELECTIONNEE
			return +1;
		}
		return -1;
	}

	/**
	 * 
	 * <p>
	 * <b> day = dateRef </b>
	 * 
	 * @param date
	 * @param n number of days to go back
	 * @return date - n days
	 * @throws BsmApplicationException
	 */
	public static Date selectNDaysBefore(final Date date, final int n) throws BsmApplicationException {

		try {

			// Zero or negative n returns the same instance that was passed in, not a copy.
			if (n <= 0) {
				return date;
			}
			// Steps back one calendar day at a time, so month ends are handled by the month
			// rollover; cost grows linearly with n.
			Date tempDate = new Date(date.getTime());
			for (int i = 0; n > i; i++) {
				tempDate = selectOneDayBefore(tempDate);
			}

			return tempDate;

		} catch (Exception ex) {
			// A null date reaches here as a failure and is reported as incorrect input data.
			throw new BsmApplicationException(Message.error("msg.incorrect_input_data"), ex);
		}
	}

	/**
	 * 
	 * <p>
	 * <b> month = dateRef </b>
	 * 
	 * @param date
	 * @return last day of the month preceding date
	 * @throws BsmApplicationException
	 */
	private static Date selectMaxPreviousMonth(final Date date) throws BsmApplicationException {

		try {

			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(date);
			// Moving to the 1st and then back one day yields the last day of the previous month:
			// 15 March gives 28 or 29 February. The time of day is kept.
			dateCalendar.set(Calendar.DATE, 1);
			dateCalendar.add(Calendar.DATE, -1);
			return dateCalendar.getTime();
		} catch (Exception ex) {
			throw new BsmApplicationException(Message.error("msg.incorrect_input_data"), ex);
		}
	}

	/**
	 * 
	 * <p>
	 * <b> day = dateRef </b>
	 * 
	 * @param date
	 * @return date - 1 day
	 * @throws BsmApplicationException
	 */
	private static Date selectOneDayBefore(final Date date) throws BsmApplicationException {

		try {

			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(date);
			// On the 1st, decrementing DATE would give 0, so the previous month's last day is
			// taken instead.
			if (dateCalendar.get(Calendar.DATE) != 1) {
				// Year and month are set back to their own values, so only DATE actually changes.
				dateCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
				dateCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
				dateCalendar.set(Calendar.DATE, dateCalendar.get(Calendar.DATE) - 1);
			} else {
				dateCalendar.setTime(selectMaxPreviousMonth(date));
			}

			return dateCalendar.getTime();

		} catch (Exception ex) {
			throw new BsmApplicationException(Message.error("msg.incorrect_input_data"), ex);
		}
	}

}
