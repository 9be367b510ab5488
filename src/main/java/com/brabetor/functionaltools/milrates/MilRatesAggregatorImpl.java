/*
 * Adds mil rate income date by date and writes the running total into a per-date map on release
 * dates. On a currency change date that is not a release date, the running total is converted
 * through the date's currency schema so the sum stays in one currency across the change. On a
 * release date the total may be multiplied by a cross rate from the NAV currency to the target
 * currency, then stored and reset. Calls are expected in date order, since the total carries over
 * from one call to the next until a release date clears it.
 */
package com.brabetor.functionaltools.milrates;

import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.corpactions.CurrencyChangingDatesContainer;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaProvider;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaResolver;
import com.brabetor.functionaltools.util.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class MilRatesAggregatorImpl implements MilRatesAggregator {

    private final Currency targetCurrency;
    private final boolean isSampledDates;
    private final CurrencyChangingDatesContainer currencyChangingDatesContainer;
    private final Set<Date> aggregationDatesForMilRates;
    private final CurrencySchemaProvider b2ACurrencySchemaProvider;
    private final CurrencyManager currencyManager;
    /**
     * Running total of income since the last release date, or since clear.
     */
    private final DoubleAggregator milRateIncomeAccrualAggregator = new DoubleAggregator();
    /**
     * Used only to ignore a second call for the same currency change date; other dates are not
     * checked, so repeating them adds their income again.
     */
    private final Set<Date> alreadyAggregatedDates = new HashSet<>();
    private final Map<Date, Double> aggregatedMilRateIncomeAccrualByDate = new TreeMap<>();

    MilRatesAggregatorImpl(Currency targetCurrency, CurrencySchemaProvider b2ACurrencySchemaProvider,
                           CurrencyManager currencyManager, boolean isSampledDates,
                           CurrencyChangingDatesContainer currencyChangingDatesContainer,
                           Set<Date> aggregationDatesForMilRates) {
        this.targetCurrency = targetCurrency;
        this.b2ACurrencySchemaProvider = b2ACurrencySchemaProvider;
        this.currencyManager = currencyManager;
        this.isSampledDates = isSampledDates;
        this.currencyChangingDatesContainer = currencyChangingDatesContainer;
        this.aggregationDatesForMilRates = aggregationDatesForMilRates;
    }

    @Override
    public void aggregateIncome(Date date, double milRateIncome, Currency navCurrency) {
        // isCurrencyChangeDate is false when the schema is null, so the block below only runs when
        // currencySchema is non-null.
        if (isDateAlreadyProcessedForCurrencyChange(date)) {
            return;
        }
        milRateIncomeAccrualAggregator.add(milRateIncome);
        alreadyAggregatedDates.add(date);
        CurrencySchemaResolver currencySchema = b2ACurrencySchemaProvider.get(date);
        // Example: with release dates {D3} and calls D1 of 10, D2 of 5 and D3 of 2, D3 stores 17,
        // multiplied by the cross rate when that step applies, and the total restarts at zero.
        if (isCurrencyChangeDate(date) && !shouldAggregateIncomes(date)) {
            Currency amountCurrency;
            // The target currency is used when the schema knows it; otherwise the amount is
            // converted to the currency in force after the change.
            if (currencySchema.isCurrencyInSchema(targetCurrency)) {
                amountCurrency = targetCurrency;
            } else {
                amountCurrency = currencySchema.getCurrencyAfterChangingDate(date);
            }
            double convertedAggregatedMilRateIncome = currencySchema.adjustToCurrentAmount(milRateIncomeAccrualAggregator.getValue(), date, amountCurrency, CurrencySchemaResolver.AmountType.END).getAmount();
            milRateIncomeAccrualAggregator.clear();
            milRateIncomeAccrualAggregator.add(convertedAggregatedMilRateIncome);
        }
        if (shouldAggregateIncomes(date)) {
            double aggregatedMilRateIncomeAccrual = milRateIncomeAccrualAggregator.getValue();
            // A cross rate is applied only when a currency manager exists and the schema is null
            // or does not contain the target currency; otherwise the total is stored as it stands.
            if (currencyManager != null && (currencySchema == null || !currencySchema.isCurrencyInSchema(targetCurrency))) {
                Double crossCurrency = currencyManager.getCrossCurrency(date, navCurrency, targetCurrency);
                aggregatedMilRateIncomeAccrual = DoubleUtils.multiply(aggregatedMilRateIncomeAccrual, crossCurrency);
            }

            aggregatedMilRateIncomeAccrualByDate.put(date, aggregatedMilRateIncomeAccrual);
            milRateIncomeAccrualAggregator.clear();
        }
    }

    @Override
    public double getIncomeAt(Date date) {
        // Dates with no stored total give 0 rather than null.
        return aggregatedMilRateIncomeAccrualByDate.get(date) != null ? aggregatedMilRateIncomeAccrualByDate.get(date) : 0d;
    }

    @Override
    public Double getCurrentIncome() {
        // Pending total not yet released; it is cleared after each release date.
        return milRateIncomeAccrualAggregator.getValue();
    }

    @Override
    public Currency getIncomeCurrency() {
        return targetCurrency;
    }

    @Override
    public List<Date> getAggregatedDates() {
        List<Date> sortedAggregatedMilRatesDates = new ArrayList<>(aggregatedMilRateIncomeAccrualByDate.keySet());
        // The keys already come sorted from the TreeMap, and sorting the copy keeps that order.
        Collections.sort(sortedAggregatedMilRatesDates);
        return sortedAggregatedMilRatesDates;
    }

    @Override
    public boolean shouldAggregateIncomes(Date endDate) {
        // In sampled mode, a currency change date that the container has not yet marked as sampled
        // is never a release date, even if it is in the release set.
        if (isDateCurrencyChangeDateAndNotSampled(endDate)) {
            return false;
        }
        return aggregationDatesForMilRates.contains(endDate);
    }

    @Override
    public void clear() {
        // Resets all three pieces of state so the instance can be reused from scratch.
        milRateIncomeAccrualAggregator.clear();
        alreadyAggregatedDates.clear();
        aggregatedMilRateIncomeAccrualByDate.clear();
    }

    private boolean isDateCurrencyChangeDateAndNotSampled(Date endDate) {
        return isCurrencyChangeDate(endDate) && isSampledDates && !currencyChangingDatesContainer.isAlreadySampledCurrencyChangeDate(endDate);
    }

    private boolean isCurrencyChangeDate(Date endDate) {
        CurrencySchemaResolver currencySchema = b2ACurrencySchemaProvider.get(endDate);
        if (currencySchema == null) {
            return false;
        }
        // A date counts as a change date only when it is a key of the schema's
        // currency-by-end-date map.
        return currencySchema.getCurrencyByEndDate().containsKey(endDate);
    }

    private boolean isDateAlreadyProcessedForCurrencyChange(Date endDate) {
        return isCurrencyChangeDate(endDate) && alreadyAggregatedDates.contains(endDate);
    }
}
