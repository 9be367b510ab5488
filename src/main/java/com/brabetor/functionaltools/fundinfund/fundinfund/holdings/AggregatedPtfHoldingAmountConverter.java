/*
 * Converts a holding's portfolio-currency amounts from a child portfolio's currency into the
 * parent portfolio's currency at one fixed date. It uses the currency manager taken from the
 * provider at construction. convertHoldingMo builds a copy of the holding with seven amount fields
 * converted and the cross rate recomputed; the public single-amount convert applies the same rate
 * to a bare value. Missing or NaN field amounts become null instead of being sent to the currency
 * manager.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.Date;

public class AggregatedPtfHoldingAmountConverter implements HoldingAmountConverter {
    /**
     * Source currency of every conversion; ptfCurrencyId below is the target currency.
     */
    private final Currency childPtfCurrencyId;
    private final Currency ptfCurrencyId;
    private final Date date;
    private final CurrencyManager currencyManager;

    public AggregatedPtfHoldingAmountConverter(Currency childPtfCurrency, Currency ptfCurrency, Date date, ManagerProvider managerProvider) {
        this.childPtfCurrencyId = childPtfCurrency;
        this.ptfCurrencyId = ptfCurrency;
        this.date = date;
        this.currencyManager = managerProvider.getCurrencyManager();
    }

    @Override
    public ManagedObject convertHoldingMo(ManagedObject holdingMo) {
        return holdingMo.cloneBuilder()
                .set(ATTRHoldingType.VALUE_IN_PORTF_CUR, convert(ATTRHoldingType.VALUE_IN_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.EXP_IN_PORTF_CUR, convert(ATTRHoldingType.EXP_IN_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.INT_AMOUNT_PORTF_CUR, convert(ATTRHoldingType.INT_AMOUNT_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.PNL_PORTF_CUR, convert(ATTRHoldingType.PNL_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.AVRG_COST_PORTF_CUR, convert(ATTRHoldingType.AVRG_COST_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.UNIT_COST_PORTF_CUR, convert(ATTRHoldingType.UNIT_COST_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.PREMIUM_PORTF_CUR, convert(ATTRHoldingType.PREMIUM_PORTF_CUR, holdingMo))
                .set(ATTRHoldingType.CROSS_CUR, convertCross(holdingMo))
                .getMo();
    }

    @Override
    public Double convert(Double amount) {
        // Unlike the field-based overload, the amount goes to the currency manager without any
        // null or NaN check.
        return currencyManager.convertAmount(amount, date, childPtfCurrencyId, ptfCurrencyId);
    }

    private Double convert(DoubleField valueField, ManagedObject holdingMo) {
        Double amount = holdingMo.get(valueField);
        if (DoubleUtils.isNaNOrNull(amount)) {
            return null;
        }
        return currencyManager.convertAmount(amount, date, childPtfCurrencyId, ptfCurrencyId);
    }

    private Double convertCross(ManagedObject holdingMo) {
        // With identical currencies the existing cross rate is kept as it is rather than
        // recomputed.
        if (Utils.equals(this.ptfCurrencyId, this.childPtfCurrencyId)) {
            return holdingMo.get(ATTRHoldingType.CROSS_CUR);
        }
        Double instrAmount = holdingMo.get(ATTRHoldingType.VALUE_IN_INSTR_CUR);
        // The portfolio value is read from the given holding and converted here, so the cross rate
        // is instrument value over converted portfolio value, e.g. 200 / 100 gives 2.0.
        Double portfAmount = convert(ATTRHoldingType.VALUE_IN_PORTF_CUR, holdingMo);
        // A missing instrument amount, or a converted portfolio amount that is missing or zero,
        // gives null instead of a division by zero.
        if (DoubleUtils.isNaNOrNull(instrAmount) || DoubleUtils.isNaNOrNullOrZero(portfAmount)){
            return null;
        }
        return DoubleUtils.divide(instrAmount, portfAmount);
    }
}
