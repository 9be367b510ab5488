/*
 * Wraps another InstrumentCorpActions and returns its dividends and tax decompositions with their
 * value field converted into the target currency, while split coefficients pass through unchanged.
 * Each converted row takes its currency and date from a corporate action: a dividend from itself,
 * a decomposition from its parent dividend. A conversion uses the currency schema resolver for
 * that date when both currencies are in it, and the CurrencyManager otherwise.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaProvider;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaResolver;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstrumentCorpActionsConverter implements InstrumentCorpActions {

    private final InstrumentCorpActions instrumentCorpActions;
    private final Currency shareCurrency;
    private final Currency targetCurrency;
    private final CurrencyManager currencyManager;
    private final CurrencySchemaProvider currencySchemaProvider;

    public InstrumentCorpActionsConverter(InstrumentCorpActions instrumentCorpActions, Currency shareCurrency, Currency targetCurrency,
            CurrencyManager currencyManager) {
        this.instrumentCorpActions = instrumentCorpActions;
        this.shareCurrency = shareCurrency;
        this.targetCurrency = targetCurrency;
        this.currencyManager = currencyManager;
        // Without a provider argument, CurrencySchemaProvider.NULL is used.
        this.currencySchemaProvider = CurrencySchemaProvider.NULL;
    }

    public InstrumentCorpActionsConverter(InstrumentCorpActions instrumentCorpActions, Currency shareCurrency, Currency targetCurrency,
            CurrencyManager currencyManager, CurrencySchemaProvider currencySchemaProvider) {
        this.instrumentCorpActions = instrumentCorpActions;
        this.shareCurrency = shareCurrency;
        this.targetCurrency = targetCurrency;
        this.currencyManager = currencyManager;
        this.currencySchemaProvider = currencySchemaProvider;
    }

    @Override
    public List<ManagedObject> getDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
        List<ManagedObject> dividendDecompositionMos = instrumentCorpActions.getDividendDecompositionMos(dividendCorpActionMo);
        // The strategy returns the parent dividend for every row, so its CURRENCY_ID and
        // ATCOR_DATE drive the conversion of each decomposition VALUE.
        return convertValue(dividendDecompositionMos, TaxDecompositionType.VALUE, currentMo -> dividendCorpActionMo);
    }

    @Override
    public List<ManagedObject> getDividendCorpActionMosAtDate(Date date) {
        List<ManagedObject> corpActionMos = instrumentCorpActions.getDividendCorpActionMosAtDate(date);
        // A dividend row is its own corporate action, so its own currency and date drive the
        // conversion of ATCOR_VALUE.
        return convertValue(corpActionMos, ATTRCorpActionType.ATCOR_VALUE, currentMo -> currentMo);
    }

    @Override
    public double getSplitCoeffAtDate(Date date) {
        // Split coefficients are ratios with no currency, so they are forwarded as is.
        return instrumentCorpActions.getSplitCoeffAtDate(date);
    }

    @Override
    public double getSplitCoeffBetween(Date beginDate, Date endDate) {
        return instrumentCorpActions.getSplitCoeffBetween(beginDate, endDate);
    }

    @Override
    public List<ManagedObject> getRawDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
        List<ManagedObject> dividendDecompositionMos = instrumentCorpActions.getRawDividendDecompositionMos(dividendCorpActionMo);
        return convertValue(dividendDecompositionMos, TaxDecompositionType.VALUE, currentMo -> dividendCorpActionMo);
    }

    @Override
    public List<ManagedObject> getDividendCorpActionMos(Date beginNavDate, Date endNavDate) {
        List<ManagedObject> corpActionMos = instrumentCorpActions.getDividendCorpActionMos(beginNavDate, endNavDate);
        return convertValue(corpActionMos, ATTRCorpActionType.ATCOR_VALUE, currentMo -> currentMo);
    }

    private boolean areInSchema(Currency sourceCurrency, Currency targetCurrency, CurrencySchemaResolver currencySchemaResolver) {
        return currencySchemaResolver.isCurrencyInSchema(targetCurrency) && currencySchemaResolver.isCurrencyInSchema(sourceCurrency);
    }

    private List<ManagedObject> convertValue(List<ManagedObject> originalMos, DoubleField valueField, CorpActionAccessorStrategy strategy) {
        // One converted mo is built per input, in input order.
        List<ManagedObject> convertedMos = new ArrayList<>(originalMos.size());

        for (ManagedObject currentMo : originalMos) {
            ManagedObject corpActionMo = strategy.getCorpActionMo(currentMo);
            Double convertedValue = convertValue(currentMo.get(valueField), Currency.create(corpActionMo, ATTRCorpActionType.CURRENCY_ID),
                    corpActionMo.get(ATTRCorpActionType.ATCOR_DATE));
            // The converted value is set on a mo built from cloneBuilder, not written back into
            // currentMo.
            ManagedObject convertedMo = currentMo.cloneBuilder().set(valueField, convertedValue).getMo();
            convertedMos.add(convertedMo);
        }
        return convertedMos;
    }

    private Double convertValue(Double amount, Currency sourceCurrency, Date date) {
        // A corporate action with no CURRENCY_ID is treated as priced in the share currency.
        if (sourceCurrency.getCurrencyId() == null) {
            sourceCurrency = shareCurrency;
        }

        Double convertedValue;
        CurrencySchemaResolver currencySchemaResolver = currencySchemaProvider.get(date);
        if (amount == null) {
            convertedValue = null;
        } else if (currencySchemaResolver == null || !areInSchema(sourceCurrency, targetCurrency, currencySchemaResolver)) {
            convertedValue = currencyManager.convertAmount(amount, date, sourceCurrency, targetCurrency);
        } else {
            // Only reached when both currencies are in the schema for that date.
            convertedValue = currencySchemaResolver.convertAmount(amount, sourceCurrency, targetCurrency).getAmount();
        }
        return convertedValue;
    }

    /**
     * Picks which mo supplies the currency and date for a row: the row itself or a fixed parent
     * dividend.
     */
    private interface CorpActionAccessorStrategy {

        ManagedObject getCorpActionMo(ManagedObject mo);
    }
}
