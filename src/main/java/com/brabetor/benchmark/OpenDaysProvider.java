package com.brabetor.benchmark;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This interface provides a methods to access the open days provided by a daytime table
 */
public interface OpenDaysProvider {
    /**
     * Null object: returns no open days and a null offset date, so callers must handle null.
     */
    OpenDaysProvider NULL = new OpenDaysProvider() {
        @Override
        public SortedSet<Date> getOpenSortedDays(Date minDate, Date maxDate) {
            return new TreeSet<>();
        }

        @Override
        public Date getOffsetDate(Date valueDate, int offset) {
            return null;
        }
    };

    /**
     * Get the sorted ascending set of open days between the begin date and end date
     *
     * @return the Open Sorted Days
     */
    SortedSet<Date> getOpenSortedDays(Date beginDate, Date endDate);

    /**
     * Returns the date that is off by D days, taking into account the open-days
     * of the daytime. Note that any negative number should be accepted.
     *
     * @param valueDate the initial date
     * @param offset  the offset for which we want the date
     * @return the open day that is {@code offset} open days away from {@code valueDate}
     */
    Date getOffsetDate(Date valueDate, int offset);
}
