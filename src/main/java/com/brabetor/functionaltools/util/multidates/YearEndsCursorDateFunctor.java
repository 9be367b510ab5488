/*
 * Walks backwards over year-end dates, using the same month-end stepping as the quarter-end cursor
 * but stopping on DateUtils.isYearEnd.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class YearEndsCursorDateFunctor implements CursorDateFunctor {

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date endDate) {
        Date calculDate = endDate;
        while (!DateUtils.isYearEnd(calculDate)) {
            calculDate = DateUtils.addDays(calculDate, -1);
            calculDate = DateUtils.getPreviousEndMonth(calculDate);
        }
        return calculDate;
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        // The current date is already a year end, so stepping back one day first is what lets the
        // loop run; otherwise the same date would be returned again.
        Date calculDate = DateUtils.addDays(currentCalculDate, -1);
        while (!DateUtils.isYearEnd(calculDate)) {
            calculDate = DateUtils.addDays(calculDate, -1);
            calculDate = DateUtils.getPreviousEndMonth(calculDate);
        }
        return calculDate;
    }

}
