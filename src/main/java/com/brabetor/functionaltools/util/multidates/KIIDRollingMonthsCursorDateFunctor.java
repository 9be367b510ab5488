/*
 * Produces month-end dates: the first is the last day of the given date's month, and each next one
 * comes from getNextEndMonth with monthsNumber months.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class KIIDRollingMonthsCursorDateFunctor implements CursorDateFunctor {

    /**
     * Months moved per call to getNextCalculDate.
     */
    private final int monthsNumber;

    KIIDRollingMonthsCursorDateFunctor(final int monthsNumber) {
        this.monthsNumber = monthsNumber;
    }

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date beginDate) {
        return DateUtils.getLastDayOfMonth(beginDate);
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        return DateUtils.getNextEndMonth(currentCalculDate, this.monthsNumber);

    }

}
