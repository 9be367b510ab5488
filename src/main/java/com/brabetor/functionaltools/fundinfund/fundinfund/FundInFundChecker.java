/*
 * Checks run while expanding sub-funds: one receives a sub-fund's total value and exposure at a
 * holding date, the other the nearest date found for a search date and its lower bound. NULL does
 * nothing in both, for callers that want no checks.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import java.util.Date;

public interface FundInFundChecker {
    FundInFundChecker NULL = new FundInFundChecker() {
        @Override
        public void checkSubFundIsNotEmpty(double totalValueAmount, double totalExpoAmount, Integer portfId, Date holdingDate) {
        }

        @Override
        public void checkSubFundClosestDate(Date dateToSearchForFundHolding, Date nearestDate, Date minDateToSearchForFundHolding, Integer portfId) {
        }
    };

    void checkSubFundIsNotEmpty(double totalValueAmount, double totalExpoAmount, Integer portfId, Date holdingDate);

    void checkSubFundClosestDate(Date dateToSearchForFundHolding, Date nearestDate, Date minDateToSearchForFundHolding, Integer portfId);
}
