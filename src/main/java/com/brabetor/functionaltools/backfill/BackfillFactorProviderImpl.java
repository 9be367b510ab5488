/*
 * Computes one backfill factor per backfill end date by comparing a source share's NAV with the
 * target NAV list on that date. All the work runs once, in the constructor: for each setting
 * inside the NAV window, it reads the source NAV, adds that day's dividends, converts the sum to
 * the target currency and divides it by the target NAV. Results go into factorByDate, and end
 * dates that are their month's last NAV date are also recorded; the getters only read these two
 * collections.
 */
package com.brabetor.functionaltools.backfill;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.TaxRateManager;
import com.brabetor.functionaltools.b2a.B2AContext;
import com.brabetor.functionaltools.corpactions.CorpActionManagerBuilder;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BackfillFactorProviderImpl implements BackfillFactorProvider {
    /**
     * Keyed by backfill end date; a later setting with the same end date overwrites an earlier
     * one's factor.
     */
    private final HashMap<Date, Double> factorByDate;
    /**
     * Backfill end dates that are the last NAV date of their month; the same date is added twice
     * if two settings share it.
     */
    private final List<Date> endOfMonthBackfillDates;

    public static BackfillFactorProviderImpl init(List<BackfillSetting> backfillSettings, MoList navMos,
                                                  final CurrencyManager currencyManager, PortfolioManager portfolioManager, TaxRateManager taxManager,
                                                  Db db) {
        return new BackfillFactorProviderImpl(backfillSettings, navMos, currencyManager, portfolioManager, taxManager, db);
    }

    private BackfillFactorProviderImpl(List<BackfillSetting> backfillSettings, MoList navMos,
                                       CurrencyManager currencyManager, PortfolioManager portfolioManager, TaxRateManager taxManager,
                                       Db db) {
        // The window comes from the first and last entries of navMos, so the list's order decides
        // the bounds.
        Date calculEndDate = navMos.getLastOrNull().get(ShareNetValueType.DATE);
        Date calculBeginDate = navMos.getFirstOrNull().get(ShareNetValueType.DATE);

        factorByDate = new HashMap<>();
        endOfMonthBackfillDates = new ArrayList<>();
        for (BackfillSetting backfillSetting : backfillSettings) {
            int sourceShareId = backfillSetting.getBackfillSource().getShareId();
            Date backfillDate = backfillSetting.getStartDate();
            Date backfillEndDate = backfillSetting.getEndDate();

            // Settings rejected by this test against the NAV window get no factor, so
            // getBackfillFactor returns 1 on their end date.
            if (calculBeginDate != null && calculEndDate != null && DateUtils.isAfter(backfillDate, calculEndDate)
                    || DateUtils.isBefore(backfillEndDate, calculBeginDate)
                    || DateUtils.isBefore(calculEndDate, backfillEndDate)) {
                continue;
            }

            // Source NAV on the backfill end date, matched on the backfill source's share, source
            // holding and currency, and expected to be unique.
            ManagedObject backfillSourceNav = db
                    .getQueryBuilder(
                            ShareNetValueType.INSTANCE,
                            Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, sourceShareId), Constraints
                                    .equal(ShareNetValueType.SOURCE_HOLDING_ID, backfillSetting.getBackfillSource()
                                            .getSourceHoldingId()),
                                    Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, backfillSetting
                                            .getBackfillSource().getCurrency().getCurrencyId()), Constraints
                                    .equal(ShareNetValueType.DATE, backfillEndDate))).select(ShareNetValueType.NAV)
                    .select(ShareNetValueType.REINVESTMENT_PRICE).select(ShareNetValueType.SOURCE_HOLDING_ID).getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            // The target NAV is the entry of navMos on the same date whose source holding matches
            // the one read from the source NAV.
            ManagedObject targetNav = navMos
                    .filter(new AndFilter(new MoFilter[]{new MoFieldFilter(ShareNetValueType.DATE, backfillEndDate),
                            new MoFieldFilter(ShareNetValueType.SOURCE_HOLDING_ID,
                                    backfillSourceNav.get(ShareNetValueType.SOURCE_HOLDING_ID))})).getFirstOrNull();

            if (targetNav == null) {
                // no target NAV at the backfill end date for this source holding
                continue;
            }
            ManagedObject sourceShare = portfolioManager.getPortfShare(sourceShareId);
            Integer sourceShareInstrId = sourceShare.get(PortfolioShareClassType.INSTRUMENT_ID);

            // Dividends of the source share's instrument on the end date only, since the requested
            // range is that single day.
            List<ManagedObject> sourceDividendMos = CorpActionManagerBuilder.initBuilder(db)
                    .createInstrumentCorpActions(sourceShareInstrId, backfillEndDate, backfillEndDate, taxManager)
                    .getDividendCorpActionMosAtDate(backfillEndDate);

            // Starts from the source NAV or reinvestment price and adds each dividend value; e.g.
            // NAV 100 plus one dividend of 2 gives 102.
            double sourceAmount = DoubleUtils.getDouble(ShareNetValueType.getNavOrReinvestmentPrice(backfillSourceNav));
            for (ManagedObject sourceDividendMo : sourceDividendMos) {
                sourceAmount += DoubleUtils.getDouble(sourceDividendMo.<Double> get(ATTRCorpActionType.ATCOR_VALUE));
            }

            Currency sourceCurrency = Currency.create(backfillSourceNav, ShareNetValueType.NAV_CURRENCY_ID);
            Currency targetCurrency = Currency.create(targetNav, ShareNetValueType.NAV_CURRENCY_ID);
            // Converted at the rate of the backfill end date; e.g. 102 at a rate of 1.1 gives
            // 112.2 in the target currency.
            Double amountSourceInTargetCurrency = currencyManager.convertAmount(sourceAmount, backfillEndDate,
                    sourceCurrency, targetCurrency);

            // The factor is the converted source amount over the target NAV or reinvestment price;
            // e.g. 112.2 / 110 = 1.02.
            Double backfillFactor = DoubleUtils.divide(amountSourceInTargetCurrency,
                    ShareNetValueType.getNavOrReinvestmentPrice(targetNav));

            factorByDate.put(backfillEndDate, backfillFactor);

            // Marked when navMos has NAV dates in that month and none of them is later than the
            // end date.
            if (B2AContext.isLastNavDateOfMonth(backfillEndDate, navMos)) {
                endOfMonthBackfillDates.add(backfillEndDate);
            }

        }
    }

    @Override
    public double getBackfillFactor(Date date) {
        // Any date that is not a backfill end date gets 1, a neutral multiplier; the lookup uses
        // Date equality, so the time part must match too.
        Double factor = factorByDate.get(date);
        if(factor == null){
            return 1;
        }else return factor;
    }

    @Override
    public Set<Date> getBackfillEndDates(){
        // Returns the map's own key view, not a copy.
        return factorByDate.keySet();
    }

    @Override
    public boolean isBackfillEndDate(Date date){
        return factorByDate.containsKey(date);
    }
    @Override
    public boolean isEndOfMonthBackfillDate(Date date){
        // Looks the date up in the list built at construction, by Date equality.
        return endOfMonthBackfillDates.contains(date);
    }
}
