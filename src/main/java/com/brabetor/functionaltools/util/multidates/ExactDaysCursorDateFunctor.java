/*
 * Steps a date backwards by a fixed count of days. MultiDatesManager takes the end date unchanged
 * as the first date, then calls getNextCalculDate repeatedly.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class ExactDaysCursorDateFunctor implements CursorDateFunctor {

    private final int daysNumber;

    ExactDaysCursorDateFunctor(final int daysNumber) {
        this.daysNumber = daysNumber;
    }

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return this.daysNumber == 1;
    }

    @Override
    public Date initCalculDate(final Date endDate) {
        // no need to shift the date
        return endDate;
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        // With daysNumber 5 the offset is -5, so each call moves the date five days earlier.
        return DateUtils.addDays(currentCalculDate, -1 * this.daysNumber);
    }

}
