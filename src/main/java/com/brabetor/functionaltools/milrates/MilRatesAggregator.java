/*
 * Defines the contract for adding up mil rate income over successive dates and releasing the
 * running total on chosen dates, with per-date totals read back later. NULL is a do-nothing
 * version: it never asks to aggregate, ignores income and reports no current income, zero income
 * for any date, no dates and Currency.NULL.
 */
package com.brabetor.functionaltools.milrates;

import com.brabetor.functionaltools.util.Currency;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public interface MilRatesAggregator {

    /**
     * Callers can hold NULL instead of null, so they need no null checks when no aggregation is
     * wanted.
     */
    MilRatesAggregator NULL = new MilRatesAggregator() {
        @Override
        public boolean shouldAggregateIncomes(Date endDate) {
            return false;
        }

        @Override
        public void aggregateIncome(Date date, double milRateIncome, Currency navCurrency) {
        }

        @Override
        public double getIncomeAt(Date date) {
            return 0d;
        }

        @Override
        public Double getCurrentIncome() {
            return null;
        }

        @Override
        public Currency getIncomeCurrency() {
            return Currency.NULL;
        }

        @Override
        public List<Date> getAggregatedDates() {
            return Collections.emptyList();
        }

        @Override
        public void clear() {
        }
    };

    boolean shouldAggregateIncomes(Date endDate);

    void aggregateIncome(Date date, double milRateIncome, Currency currency);

    double getIncomeAt(Date date);

    /**
     * Boxed so that an implementation can return null, as NULL does, when there is no running
     * total.
     */
    Double getCurrentIncome();

    Currency getIncomeCurrency();

    List<Date> getAggregatedDates();

    void clear();
}
