/*
 * Exposes per-date backfill factors and tells which dates end a backfill or fall on the last NAV
 * date of their month; NO_BACKFILL is the neutral case.
 */
package com.brabetor.functionaltools.backfill;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public interface BackfillFactorProvider {

    double getBackfillFactor(Date date);

    Set<Date> getBackfillEndDates();

    boolean isBackfillEndDate(Date date);

    boolean isEndOfMonthBackfillDate(Date date);

    /**
     * Neutral provider: the factor is 1 for every date, so multiplying by it changes nothing, and
     * no date is a backfill end.
     */
    BackfillFactorProvider NO_BACKFILL = new BackfillFactorProvider() {
        @Override
        public double getBackfillFactor(Date date) {
            return 1;
        }

        @Override
        public Set<Date> getBackfillEndDates() {
            return Collections.emptySet();
        }

        @Override
        public boolean isBackfillEndDate(Date date) {
            return false;
        }

        @Override
        public boolean isEndOfMonthBackfillDate(Date date) {
            return false;
        }
    };


}
