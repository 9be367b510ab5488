package com.brabetor.functionaltools.currencySchema;

import com.brabetor.functionaltools.util.Currency;

import java.util.Date;

public interface CurrencySchemaResolver extends CurrencySchemaData {
    boolean isCurrencyInSchema(Currency currency);

    boolean isCurrencyAfterChangingDate(Currency currencyNav, Date navDate);

    /**
     * Adjusts the provided amount & currency from the change point of the matching currency up to the targetCurrency.
     * <p>
     * Currencies used are the ones of the currency schema
     *
     * @throws com.brabetor.core.exception.InvalidCodeException if [targetCurrency] is not in schema, or if a needed
     *                                                       irrevocable conversion rate is not set
     */
    AmountAndCurrencyFromSchema adjustToCurrentAmount(
            double amount,
            Date amountDate,
            Currency targetCurrency,
            AmountType amountType);

    AmountAndCurrencyFromSchema adjustToHistoricalAmount(
            double amount,
            Currency amountCurrency,
            Date targetDate,
            AmountType amountType);

    /**
     * Converts an amount from one currency of the schema to another one of the schema.
     */
    AmountAndCurrencyFromSchema convertAmount(double amount, Currency amountCurrency, Currency targetCurrency);

    /**
     * Immutable result. The currency may be the valuation-point equivalent chosen by
     * CurrencyManager rather than the one requested.
     */
    class AmountAndCurrencyFromSchema {
        private final double amount;
        private final Currency currency;

        AmountAndCurrencyFromSchema(double amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }

        public double getAmount() {
            return amount;
        }

        public Currency getCurrency() {
            return currency;
        }
    }

    /**
     * Chooses which side of a change date an amount belongs to. BEGIN takes the currency starting
     * after the date, END takes the currency ending on it.
     */
    enum AmountType {
        BEGIN {
            @Override
            Currency getCurrencyAtDate(Date amountDate, CurrencySchemaData currencySchema) {
                return currencySchema.getCurrencyAfterChangingDate(amountDate);
            }
        },
        END {
            @Override
            Currency getCurrencyAtDate(Date amountDate, CurrencySchemaData currencySchema) {
                return currencySchema.getCurrencyBeforeChangingDate(amountDate);
            }
        };

        abstract Currency getCurrencyAtDate(Date amountDate, CurrencySchemaData currencySchema);
    }
}
