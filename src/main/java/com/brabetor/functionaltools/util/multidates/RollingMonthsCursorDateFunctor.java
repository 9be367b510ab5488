package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

/**
 * Steps back by monthsNumber months, keeping a month-end date on month ends.
 */
final class RollingMonthsCursorDateFunctor implements CursorDateFunctor {

    private final int monthsNumber;

    RollingMonthsCursorDateFunctor(final int monthsNumber) {
        this.monthsNumber = monthsNumber;
    }

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date endDate) {
        // The sequence starts exactly on the end date, with no alignment.
        return endDate;
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        // particular case when the date given is the last day of month : we go to the last day of an earlier month.
        if (DateUtils.isEndOfMonth(currentCalculDate)) {
            return DateUtils.getLastDayOfPreviousMonth(currentCalculDate, this.monthsNumber);
        } else {// general case : just shift back by the number of months
            return DateUtils.addMonths(currentCalculDate, -1 * this.monthsNumber);
        }
    }

}
