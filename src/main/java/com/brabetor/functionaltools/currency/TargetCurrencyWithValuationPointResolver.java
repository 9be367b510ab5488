/*
 * Chooses the target currency for a share class by combining the NAV currency with a valuation
 * point. defineTargetCurrency reads the valuation point currency from the share class first and
 * falls back to the portfolio. It then asks the CurrencyValuationPointResolver for the NAV
 * currency matched to that currency; when neither level defines one, the resolver's default is
 * used. Both factories build the same object: one takes the resolver directly, the other obtains
 * it from a CurrencyManager.
 */
package com.brabetor.functionaltools.currency;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.CurrencyValuationPointResolver;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class TargetCurrencyWithValuationPointResolver {

    /**
     * All collaborators are fixed at construction, and the two managed objects are read again on
     * each defineTargetCurrency call.
     */
    private final Currency navCurrency;
    private final ManagedObject shareMo;
    private final ManagedObject portfolioMo;
    private final CurrencyValuationPointResolver currencyValuationPointResolver;

    /**
     * Convenience factory that pulls the valuation point resolver from the given CurrencyManager.
     */
    public static TargetCurrencyWithValuationPointResolver initialise(Currency navCurrency,
                                                                      ManagedObject shareMo,
                                                                      ManagedObject portfolioMo,
                                                                      CurrencyManager currencyManager) {
        return new TargetCurrencyWithValuationPointResolver(navCurrency, shareMo, portfolioMo,
                currencyManager.getValuationPointResolver());
    }

    public static TargetCurrencyWithValuationPointResolver initialise(Currency navCurId,
                                                                      ManagedObject shareMo,
                                                                      ManagedObject portfolioMo,
                                                                      CurrencyValuationPointResolver currencyValuationPointResolver) {
        return new TargetCurrencyWithValuationPointResolver(navCurId, shareMo, portfolioMo,
                currencyValuationPointResolver);
    }

    private TargetCurrencyWithValuationPointResolver(Currency navCurrency,
                                                     ManagedObject shareMo,
                                                     ManagedObject portfolioMo,
                                                     CurrencyValuationPointResolver currencyValuationPointResolver) {
        this.navCurrency = navCurrency;
        this.shareMo = shareMo;
        this.portfolioMo = portfolioMo;
        this.currencyValuationPointResolver = currencyValuationPointResolver;
    }

    /**
     * The share-level setting takes precedence. E.g. with no share valuation point and a defined
     * portfolio one, the result is getCurrencyWithSameValuationPoint applied to the NAV currency
     * and the portfolio's currency.
     */
    public Currency defineTargetCurrency() {
        final Currency shareValuationPointCurrency = Currency.create(shareMo, PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID);
        // An undefined share value is what triggers the portfolio fallback.
        if (shareValuationPointCurrency.isUndefined()) {
            final Currency portfolioValuationPointCurrency
                    = Currency.create(portfolioMo, PortfolioType.CURRENCY_VALUATION_POINT_ID);
            if (portfolioValuationPointCurrency.isUndefined()) {
                // Neither level defines a valuation point, so the resolver applies its default to
                // the NAV currency.
                return currencyValuationPointResolver.getCurrencyWithDefaultValuationPoint(navCurrency);
            } else {
                return currencyValuationPointResolver.getCurrencyWithSameValuationPoint(navCurrency, portfolioValuationPointCurrency);
            }
        } else {
            return currencyValuationPointResolver.getCurrencyWithSameValuationPoint(navCurrency, shareValuationPointCurrency);
        }
    }
}
