/*
 * Builds an immutable from/to date pair, filling a missing bound from the other bound with a
 * two-month span; getPeriod is only a shortcut to FromToDateHandler.init.
 */
package com.brabetor.client.utils.dates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class FromToDateUtils {

    public static FromToDateHandler getPeriod(Date fromDate, Date toDate) {
        return FromToDateHandler.init(fromDate, toDate);
    }

    public static class FromToDateHandler {

        final Date fromDate;
        final Date toDate;

        static final int MONTH_COUNT_LAPS = 2;

        public static FromToDateHandler init(Date fromDate, Date toDate) {

            // If both dates are null, the period ends now and starts two months earlier. If only
            // one is null, it is derived from the other, two months back or two months forward. If
            // both are set, they are kept as given, even when fromDate is after toDate.
            if (fromDate == null && toDate == null) {
                toDate = new Date();
                fromDate = DateUtils.removeMonthsFromDate(toDate, MONTH_COUNT_LAPS);
            } else if (fromDate == null) {
                fromDate = DateUtils.removeMonthsFromDate(toDate, MONTH_COUNT_LAPS);
            } else if (toDate == null) {
                toDate = DateUtils.addMonths(fromDate, MONTH_COUNT_LAPS);
            }

            return new FromToDateHandler(fromDate, toDate);
        }

        private FromToDateHandler(Date fromDate, Date toDate) {
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }
}
