/*
 * Walks backwards over quarter-end dates for MultiDatesManager, which starts from initCalculDate
 * on the end date and keeps calling getNextCalculDate until a date falls before the begin date.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class QuarterEndsCursorDateFunctor implements CursorDateFunctor {

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date endDate) {
        Date calculDate = endDate;
        while (!DateUtils.isQuarterEnd(calculDate)) {
            calculDate = DateUtils.addDays(calculDate, -1);
            calculDate = DateUtils.getPreviousEndMonth(calculDate);
        }
        return calculDate;
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        // Starting one day before the current quarter end keeps it from being returned again; each
        // pass then drops to an earlier month end until a quarter end is reached.
        Date calculDate = DateUtils.addDays(currentCalculDate, -1);
        while (!DateUtils.isQuarterEnd(calculDate)) {
            calculDate = DateUtils.addDays(calculDate, -1);
            calculDate = DateUtils.getPreviousEndMonth(calculDate);
        }
        return calculDate;
    }

}
