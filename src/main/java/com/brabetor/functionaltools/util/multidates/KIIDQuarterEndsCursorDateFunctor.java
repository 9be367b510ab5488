/*
 * Walks forward over quarter ends, advancing month end by month end until DateUtils.isQuarterEnd
 * holds.
 */
package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

final class KIIDQuarterEndsCursorDateFunctor implements CursorDateFunctor {

    @Override
    public boolean shouldkeepOnlyValuationDates() {
        return false;
    }

    @Override
    public Date initCalculDate(final Date beginDate) {
        Date calculDate = beginDate;
        while (!DateUtils.isQuarterEnd(calculDate)) {
            calculDate = DateUtils.getNextEndMonth(calculDate);
        }
        return calculDate;
    }

    @Override
    public Date getNextCalculDate(final Date currentCalculDate) {
        // Starting one day later is needed because the current date is already a quarter end;
        // without it the loop would not run and the same date would come back on every call.
        Date calculDate = DateUtils.addDays(currentCalculDate, 1);
        while (!DateUtils.isQuarterEnd(calculDate)) {
            calculDate = DateUtils.getNextEndMonth(calculDate);
        }
        return calculDate;
    }

}
