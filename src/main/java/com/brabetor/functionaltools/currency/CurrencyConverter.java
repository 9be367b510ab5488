/*
 * Declares the conversions that move amounts, performances, contributions and residuals from a
 * source currency into a base currency, plus accessors for both currencies. IDENTITY is a shared
 * no-op implementation: each conversion returns its input unchanged, every cross rate is 1.0, and
 * both currencies read as null.
 */
package com.brabetor.functionaltools.currency;

import com.brabetor.functionaltools.currencySchema.CurrencySchemaResolver;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;

public interface CurrencyConverter
{

    Double convertToBaseCurrencyIfNecessary(Double value, Date date);

    Double convertCrossToTargetCurrency(Double value, Date date);

    /**
     * In the implementation shown, this delegates to the four-argument overload with a null
     * schema, so no currency-change handling applies.
     */
    Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate) ;

    Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate, CurrencySchemaResolver currencySchema);

    Double convertToResidualBaseCurrency(Double value, Date beginDate, Date endDate);

    /**
     * Takes the weight as well as the contribution, because the implementation adds weight times
     * the currency return to the converted contribution.
     */
    Double convertToContribBaseCurrency(Double contribValue, Double weight, Date beginDate, Date endDate);

    Double getCrossToBaseCurrency(Date date, Currency currency);

    Currency getBaseCurrency();

    void setSourceCurrency(Currency fromCur);

    Currency getSourceCurrency();

    /**
     * Stateless converter for callers that need no conversion. Because setSourceCurrency ignores
     * its argument, getSourceCurrency and getBaseCurrency stay null even after a set, so callers
     * must not dereference them.
     */
    CurrencyConverter IDENTITY = new CurrencyConverter() {
        @Override
        public Double convertToBaseCurrencyIfNecessary(Double value, Date date) {
            return value;
        }

        @Override
        public Double convertCrossToTargetCurrency(Double value, Date date) {
            return value;
        }

        @Override
        public Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate) {
            return value;
        }

        @Override
        public Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate, CurrencySchemaResolver currencySchema) {
            return value;
        }

        @Override
        public Double convertToResidualBaseCurrency(Double value, Date beginDate, Date endDate) {
            return value;
        }

        @Override
        public Double convertToContribBaseCurrency(Double contribValue, Double weight, Date beginDate, Date endDate) {
            return contribValue;
        }

        @Override
        public Double getCrossToBaseCurrency(Date date, Currency currency) {
            // A rate of 1.0 keeps any multiplication by the cross rate a no-op.
            return 1.0;
        }

        @Override
        public Currency getBaseCurrency() {
            return null;
        }

        @Override
        public void setSourceCurrency(Currency fromCur) {

        }

        @Override
        public Currency getSourceCurrency() {
            return null;
        }
    };
}
