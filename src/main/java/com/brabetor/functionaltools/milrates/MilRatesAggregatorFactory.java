/*
 * Builds mil rate aggregators from a target currency, a currency schema source, a currency
 * manager, a sampled-dates flag, the container of currency change dates and the set of dates on
 * which totals are released. The caller gets only the interface, and the implementing class stays
 * package-private.
 */
package com.brabetor.functionaltools.milrates;

import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.corpactions.CurrencyChangingDatesContainer;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaProvider;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;
import java.util.Set;

public final class MilRatesAggregatorFactory {

    public static MilRatesAggregator init(Currency targetCurrency, CurrencySchemaProvider b2ACurrencySchemaProvider,
                                          CurrencyManager currencyManager, boolean isSampledDates,
                                          CurrencyChangingDatesContainer currencyChangingDatesContainer,
                                          Set<Date> aggregationDatesForMilRates) {
        // Arguments are passed unchanged; MilRatesAggregatorImpl also accepts a null
        // currencyManager and then skips cross-rate conversion.
        return new MilRatesAggregatorImpl(
                targetCurrency,
                b2ACurrencySchemaProvider,
                currencyManager,
                isSampledDates,
                currencyChangingDatesContainer,
                aggregationDatesForMilRates);
    }
}
