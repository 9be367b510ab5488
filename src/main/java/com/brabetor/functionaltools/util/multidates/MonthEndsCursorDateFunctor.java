/*
 * Produces month-end dates backwards: the first comes from getPreviousEndMonth on the end date,
 * and each next one is the last day of the month before the current date.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class MonthEndsCursorDateFunctor implements CursorDateFunctor {

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date endDate) {
        // harmonize first date to month end
        return DateUtils.getPreviousEndMonth(endDate);
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        return DateUtils.getLastDayOfPreviousMonth(currentCalculDate);
    }

}
