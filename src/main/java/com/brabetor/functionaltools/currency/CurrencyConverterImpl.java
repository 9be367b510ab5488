/*
 * Converts values from a source currency into a fixed base currency, using cross rates fetched
 * through the ManagerProvider's currency manager. Each convert method first asks noNeedToConvert
 * and returns its input untouched when no conversion applies; otherwise it maps NaN or null input
 * to null. Performance, contribution and residual conversions compound with a currency return,
 * which is the end-date cross rate divided by the begin-date cross rate, minus one.
 * BsmSystemException from the manager is rethrown as InvalidDataException. The source currency can
 * be replaced through setSourceCurrency, while the base currency is final.
 */
package com.brabetor.functionaltools.currency;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaData;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaResolver;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;

public class CurrencyConverterImpl implements CurrencyConverter
{

    private final ManagerProvider managerProvider;

    private Currency sourceCurrency;

    private final Currency baseCurrency;


    /**
     * Both factories store the given third currency as the base currency; this one also fixes the
     * source currency up front.
     */
    public static CurrencyConverter initialise(ManagerProvider managerProvider,Currency sourceCurrency, Currency thirdCurrency) {
        return new CurrencyConverterImpl(managerProvider, sourceCurrency, thirdCurrency);
    }

    /**
     * Leaves the source currency null until setSourceCurrency is called, so conversions before
     * that pass a null source to the currency manager.
     */
    public static CurrencyConverter initialise(ManagerProvider managerProvider, Currency thirdCurrency) {
        return new CurrencyConverterImpl(managerProvider, thirdCurrency);
    }

    private CurrencyConverterImpl(ManagerProvider managerProvider, Currency sourceCurrency, Currency thirdCurrency) {
        this.managerProvider = managerProvider;
        this.sourceCurrency = sourceCurrency;
        baseCurrency = thirdCurrency;
    }

    private CurrencyConverterImpl(ManagerProvider managerProvider, Currency thirdCurrency) {
        this.managerProvider = managerProvider;
        baseCurrency = thirdCurrency;
    }

    @Override
    public void setSourceCurrency(Currency fromId) {
        this.sourceCurrency = fromId;
    }

    @Override
    public Currency getSourceCurrency() {
        return sourceCurrency;
    }

    @Override
    public Double convertToBaseCurrencyIfNecessary(Double value, Date date) {
        // The no-conversion check comes before the null check, so a NaN input comes back as NaN,
        // not null, when no conversion is needed.
        if (noNeedToConvert(sourceCurrency)) {
            return value;
        } else if (DoubleUtils.isNaNOrNull(value)) {
            return null;
        } else {
            try {
                return managerProvider.getCurrencyManager().convertAmount(value, date, sourceCurrency, baseCurrency);
            }  catch (BsmSystemException e) {
                throw new InvalidDataException(Message.error(e.getFunctionalMessage()));
            }
        }
    }

    @Override
    public Double convertCrossToTargetCurrency(Double value, Date date) {
        if (noNeedToConvert(sourceCurrency)) return value;
        if (DoubleUtils.isNaNOrNull(value)) return null;
        else {
            try {
                // Unlike convertToBaseCurrencyIfNecessary, this fetches the raw cross rate and
                // multiplies locally, e.g. 100 at a rate of 1.1 gives 110.
                Double ptfToBase = managerProvider.getCurrencyManager().getCrossCurrency(date, sourceCurrency, baseCurrency);
                return DoubleUtils.multiply(value, ptfToBase);
            } catch (BsmSystemException e) {
                throw new InvalidDataException(Message.error(e.getFunctionalMessage()));
            }
        }
    }

    @Override
    public Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate) {
        return convertToPerfBaseCurrency(value, beginDate, endDate, null);
    }

    @Override
    public Double convertToPerfBaseCurrency(Double value, Date beginDate, Date endDate, CurrencySchemaResolver currencySchema) {
        if (noNeedToConvert(sourceCurrency)) return value;
        if (DoubleUtils.isNaNOrNull(value)) return null;
        try {
            // When the currency changes inside the period, the return is compounded with the
            // product of per-segment ratios, e.g. value 0.05 and product 1.02 give 1.05 * 1.02 - 1
            // = 0.071.
            if ( currencySchema != null && currencySchema.hasCurrencyChange(beginDate, endDate)) {
                return (1 + value) * getCurrencyRatiosProduct(beginDate, endDate, currencySchema) - 1;
            }
            // If the base currency is part of the schema, the value is returned as is, with no
            // currency effect added.
            if ( currencySchema != null && currencySchema.isCurrencyInSchema(baseCurrency)) {
                return value;
            }
            // Plain case: compound the local return with the currency return, e.g. 0.05 with a
            // rate moving from 1.10 to 1.21 (return 0.10) gives 1.05 * 1.10 - 1 = 0.155.
            return (1 + value) * (1 + getCurrencyReturn(beginDate, endDate, sourceCurrency)) - 1;
        } catch (BsmSystemException e) {
            throw new InvalidDataException(Message.error(e.getFunctionalMessage()));
        }
    }


    @Override
    public Double convertToContribBaseCurrency(Double contribValue, Double weight, Date beginDate, Date endDate) {
        if (noNeedToConvert(sourceCurrency)) return contribValue;
        if (DoubleUtils.isNaNOrNull(contribValue) || DoubleUtils.isNaNOrNull(weight)) return null;
        else {
            try {
                // The local contribution grows by the currency ratio, and weight times the
                // currency return is added, e.g. contrib 0.02, weight 0.5 and return 0.10 give
                // 0.02 * 1.10 + 0.05 = 0.072. The currency return is computed twice, which costs
                // four cross-rate lookups.
                double currencyContrib = weight * getCurrencyReturn(beginDate, endDate, sourceCurrency);
                return (contribValue * (1 + getCurrencyReturn(beginDate, endDate, sourceCurrency)) + currencyContrib);
            } catch (BsmSystemException e) {
                // Here the functional message is passed straight to the exception, not wrapped in
                // Message.error as in the earlier conversions.
                throw new InvalidDataException(e.getFunctionalMessage());
            }
        }
    }

    @Override
    public Double convertToResidualBaseCurrency(Double residualValue, Date beginDate, Date endDate) {
        if (noNeedToConvert(sourceCurrency)) return residualValue;
        else if (DoubleUtils.isNaNOrNull(residualValue)) return null;
        else {
            try {
                // A residual is scaled by the currency ratio alone, with no weight term, e.g. 0.01
                // with a return of 0.10 gives 0.011.
                return residualValue * (1 + getCurrencyReturn(beginDate, endDate, sourceCurrency));
            } catch (BsmSystemException e) {
                throw new InvalidDataException(e.getFunctionalMessage());
            }
        }
    }

    @Override
    public Double getCrossToBaseCurrency(Date date, Currency currency) {
        // The check uses the currency argument, not the stored source currency, and there is no
        // NaN check because no value is involved.
        if(noNeedToConvert(currency)) return 1d;
        else {
            try {
                return managerProvider.getCurrencyManager().getCrossCurrency(date, currency, baseCurrency);
            } catch (BsmSystemException e) {
                throw new InvalidDataException(e.getFunctionalMessage());
            }
        }
    }

    @Override
    public Currency getBaseCurrency() {
        // Falls back to the source currency when the factory was given a null third currency.
        if (baseCurrency == null) {
            return sourceCurrency;
        } else {
            return baseCurrency;
        }
    }

    /**
     * True when the base currency has no id, or when the currency manager reports that no
     * conversion is required between the two currencies; every convert method short-circuits on
     * it.
     */
    private boolean noNeedToConvert(Currency currency) {
        return baseCurrency.getCurrencyId() == null || !managerProvider.getCurrencyManager().isConversionRequired(baseCurrency, currency);
    }

    /**
     * Walks the changing dates in the order returned. Each segment's ratio uses the currency held
     * before that change, and a final segment runs from the last change (or from begin if there is
     * none) to end in the currency held after it. E.g. one change with segment ratios 1.02 then
     * 0.99 gives 1.0098.
     */
    private Double getCurrencyRatiosProduct(Date beginDate, Date endDate, CurrencySchemaData currencySchema) {
        double currencyRatiosProduct = 1;
        Date previousDate = beginDate;
        for (Date changingDate : currencySchema.getCurrencyChangingDates(beginDate, endDate)) {
            currencyRatiosProduct *= getCurrencyRatio(previousDate, changingDate, currencySchema.getCurrencyBeforeChangingDate(changingDate));
            previousDate = changingDate;
        }
        currencyRatiosProduct *= getCurrencyRatio(previousDate, endDate, currencySchema.getCurrencyAfterChangingDate(previousDate));
        return currencyRatiosProduct;
    }

    private double getCurrencyReturn(Date beginDate, Date endDate, Currency sourceCurrency) {
        return getCurrencyRatio(beginDate, endDate, sourceCurrency) - 1;
    }

    /**
     * The parameter shadows the source field, so schema segments are priced in their own currency,
     * e.g. begin 1.10 and end 1.21 give 1.1.
     */
    private double getCurrencyRatio(Date beginDate, Date endDate, Currency sourceCurrency) {
        final Double beginCross = managerProvider.getCurrencyManager().getCrossCurrency(beginDate, sourceCurrency, baseCurrency);
        final Double endCross = managerProvider.getCurrencyManager().getCrossCurrency(endDate, sourceCurrency, baseCurrency);
        return endCross / beginCross;
    }
}
