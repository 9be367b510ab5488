/*
 * Turns share NAV income accruals into mil-rate dividend corporate actions and writes matching tax
 * decomposition rows for them, for one instrument at a time. processCorpActionMos must run before
 * processTaxDecomposition, because it sets the two mutable fields that the second call reads. In
 * DYNAMIC mode every qualifying NAV date inside the cache window yields a dividend. In MIX mode, a
 * backfill that ends mid-month yields a single dividend covering the month so far. Both modes then
 * divide mil-rate values by any split coefficient on the same date, using the nested
 * OptimizedCorpActionList index.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.backfill.BackfillFactorProvider;
import com.brabetor.functionaltools.corpactions.CorpActionCalculMode;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;
import com.brabetor.functionaltools.corpactions.SplitUtils;
import com.brabetor.functionaltools.milrates.MilRatesAggregator;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A {@link CorpActionTransformer} adding {@link ATTRCorpActionType} of field {@link ATTRCorpActionType#IS_MIL_RATES} equals to true:
 * <ul>
 * <li>The fake {@link ATTRCorpActionType} are generated with the amount of income to value of the {@link ShareNetValueType#MIL_RATES_INCOME_ACCRUAL} field of
 * {@link ShareNetValueType}.</li>
 * <li>Mil rates have same date as NAV's (as their own date field)</li>
 * <li>It also take into account the split consequences for corp actions flags as mil rates.</li>
 * <li>The incomes are aggregated with the NAV currency, which is used as the currency of the generated {@link ATTRCorpActionType}.</li>
 * </ul>
 *
 */
class MilRatesCorpActionTransformer implements CorpActionTransformer {

    private final MilRatesAggregator milRatesAggregator;
    private final boolean withMilRates;
    private final CorpActionCalculMode corpActionCalculMode;
    private final BackfillFactorProvider backfillFactorProvider;
    /**
     * Kept sorted by NAV date, because the binary searches in extractNavOfMonth and the running
     * aggregation rely on date order.
     */
    private final MoList shareNetValueMos;
    /**
     * Set only in DYNAMIC mode, and never reset to false. processTaxDecomposition reads it to
     * decide whether to build decomposition rows or to rescale the loaded ones.
     */
    private boolean generatedMilRatesCorpActions;
    /**
     * Holds the single dividend built in MIX mode, so that processTaxDecomposition can add its
     * decomposition row later. It stays from one call to the next unless it is replaced.
     */
    private ManagedObject generatedCorpActionMo;

    MilRatesCorpActionTransformer(MilRatesAggregator milRatesAggregator, MoList shareNetValueMos, boolean withMilRates, CorpActionCalculMode corpActionCalculMode,
            BackfillFactorProvider backfillFactorProvider) {
        this.milRatesAggregator = milRatesAggregator;
        this.withMilRates = withMilRates;
        this.corpActionCalculMode = corpActionCalculMode;
        this.backfillFactorProvider = backfillFactorProvider;
        this.shareNetValueMos = shareNetValueMos.sort(MoSorter.MoSorterWithField.initWithField(ShareNetValueType.DATE));
        // Clearing here means each transformer starts aggregating from empty, even when it is
        // given an aggregator that was used before.
        if (this.milRatesAggregator != null) {
            this.milRatesAggregator.clear();
        }
    }

    @Override
    public Constraint getAdditionalLoadCorpActionConstraint() {
        // In LOAD or MIX mode the stored mil-rate rows are wanted, so no filter is added.
        // Otherwise, including DYNAMIC mode or when mil rates are off, stored IS_MIL_RATES=true
        // rows are excluded, since DYNAMIC mode generates its own.
        if (withMilRates && notDynamicCalculMode(corpActionCalculMode)) {
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.equal(ATTRCorpActionType.IS_MIL_RATES, Boolean.FALSE);
    }

    @Override
    public MoList processCorpActionMos(Integer instrumentId, MoList corpActionMos, Date cacheBeginDate, Date cacheEndDate, CorpActionIdGenerator corpActionIdGenerator,
            MoList loadedDecompositionMos) {
        if (withMilRates) {
            if (dynamicCalculMode()) {
                generatedMilRatesCorpActions = true;
                generateMilRatesDividend(instrumentId, corpActionMos, cacheBeginDate, cacheEndDate, corpActionIdGenerator);
            } else if (mixCalculMode() && cacheBeginDate != null) {
                // The backfill is taken to end the day before the cache starts. For example, a
                // cache beginning on 16 March gives 15 March.
                final Date backfillEndDate = DateUtils.addDays(cacheBeginDate, -1);
                if (backfillOccursAtMidMonth(backfillEndDate)) {
                    List<ManagedObject> monthNavMos = extractNavOfMonth(backfillEndDate, shareNetValueMos);
                    if (!monthNavMos.isEmpty()) {
                        // This adds the NAV incomes from the 1st of the month up to the backfill
                        // end date into the aggregator, and getCurrentIncome then gives the
                        // dividend value.
                        aggregateFromBeginOfMonthTo(backfillEndDate, milRatesAggregator, monthNavMos);
                        generatedCorpActionMo = ManagedObjectBuilder.init(ATTRCorpActionType.INSTANCE)
                                .set(ATTRCorpActionType.IS_MIL_RATES, Boolean.TRUE)
                                .set(ATTRCorpActionType.CORP_ACTION_TYPE_ID, TCorpActionTypeType.DIVIDEND_TYPE_ID)
                                .set(ATTRCorpActionType.ATCOR_DATE, monthNavMos.get(monthNavMos.size() - 1).get(ShareNetValueType.DATE))
                                .set(ATTRCorpActionType.ATINS_ID, instrumentId)
                                .set(ATTRCorpActionType.ID, corpActionIdGenerator.next())
                                .set(ATTRCorpActionType.CURRENCY_ID, milRatesAggregator.getIncomeCurrency().getCurrencyId())
                                .set(ATTRCorpActionType.ATCOR_VALUE, milRatesAggregator.getCurrentIncome())
                                .getMo();
                        corpActionMos.add(generatedCorpActionMo);
                    }
                }
            }
            // This runs for every mil-rate corp action in the list, whether it was loaded or
            // generated here, so split adjustment applies in all three modes when mil rates are
            // enabled.
            handleSplitConsequenceOnMilrate(instrumentId, corpActionMos);
        }
        return corpActionMos;
    }

    /**
     * Returns the NAVs dated inside the calendar month of date, as a subList view of the sorted
     * input. For example, with NAV dates Jan 30, Feb 1, Feb 15 and Mar 1 and a date of Feb 10: Feb
     * 1 is found at index 1, and Feb 28 is missing with insertion point 3 (the search returns -4,
     * mapped to 3), so subList(1,3) gives Feb 1 and Feb 15.
     */
    static List<ManagedObject> extractNavOfMonth(Date date, List<ManagedObject> shareNetValueMos) {
        Date firstDayOfMonth = DateUtils.getFirstDayOfMonth(date);
        Date lastDayOfMonth = DateUtils.getLastDayOfMonth(date);
        int firstNavInMonthIndex = searchNavIndex(firstDayOfMonth, shareNetValueMos);
        int lastNavInMonthIndex = searchNavIndex(lastDayOfMonth, shareNetValueMos);
        // -1 for both bounds means both insertion points are 0, so every NAV is after the month
        // and none falls inside it.
        if (firstNavInMonthIndex == -1 && lastNavInMonthIndex == -1) {
            return Collections.emptyList();
        }

        // A negative binarySearch result encodes -(insertion point)-1, and here it is turned back
        // into the index of the first NAV on or after the 1st.
        if (firstNavInMonthIndex < 0) {
            firstNavInMonthIndex = -firstNavInMonthIndex - 1;
        }
        if (lastNavInMonthIndex < 0) {
            lastNavInMonthIndex = -lastNavInMonthIndex - 1;
        } else {
            // A NAV found exactly on the last day must be included, so the exclusive subList end
            // moves past it.
            lastNavInMonthIndex++;
        }

        return shareNetValueMos.subList(firstNavInMonthIndex, lastNavInMonthIndex);
    }

    private static int searchNavIndex(Date date, List<ManagedObject> shareNetValueMos) {
        // Searches with a probe object that only has DATE set, comparing by date alone. This needs
        // the list to be sorted by DATE, which the constructor ensures.
        return Collections.binarySearch(shareNetValueMos, ManagedObjectBuilder.init(ShareNetValueType.INSTANCE).set(ShareNetValueType.DATE, date).getMo(),
                Comparator.comparing(o -> o.get(ShareNetValueType.DATE)));
    }

    @Override
    public MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos) {
        final OptimizedCorpActionList optimizedCorpActionList = OptimizedCorpActionList.initForMilRatesAndSplit(instrumentId, corpActionMos);
        // The MIX-mode dividend gets its own decomposition row carrying the full aggregated value.
        if (generatedCorpActionMo != null) {
            loadedDecompositionMos.add(buildTaxDecompositionMo(generatedCorpActionMo));
        }

        if (generatedMilRatesCorpActions) {
            // In DYNAMIC mode there are no stored decompositions for generated dividends, so each
            // mil-rate dividend gets one row under the aggregated mil-rates tax ID, using its
            // split-adjusted value.
            for (ManagedObject milRatesCorpActionMo : optimizedCorpActionList.getMilRatesCorpActionMos()) {
                loadedDecompositionMos.add(buildTaxDecompositionMo(milRatesCorpActionMo));
            }
        } else {
            for (ManagedObject milRatesCorpActionMo : optimizedCorpActionList.getMilRatesCorpActionMos()) {

                Date date = milRatesCorpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
                // In LOAD or MIX mode the stored decomposition rows are divided by the split
                // coefficient on the dividend's date, in the same way
                // handleSplitConsequenceOnMilrate adjusts the corp action value.
                Double splitCoeff = optimizedCorpActionList.getSplitCoeffAtDate(date);

                Integer corpActionId = milRatesCorpActionMo.get(ATTRCorpActionType.ID);
                MoList currentDecompositionMos = loadedDecompositionMos.filter(TaxDecompositionType.CORP_ACTION_ID, corpActionId);
                for (ManagedObject currentDecompositionMo : currentDecompositionMos) {
                    Double value = DoubleUtils.divide(currentDecompositionMo.get(TaxDecompositionType.VALUE), splitCoeff);
                    ManagedObject adjustedDecompositionMo = currentDecompositionMo.cloneBuilder().set(TaxDecompositionType.VALUE, value).getMo();
                    // The row is replaced rather than edited in place: a clone with the new VALUE
                    // is added, and the old object is removed.
                    loadedDecompositionMos.remove(currentDecompositionMo);
                    loadedDecompositionMos.add(adjustedDecompositionMo);
                }
            }
        }
        return loadedDecompositionMos;
    }

    private void generateMilRatesDividend(Integer instrumentId, MoList corpActionMos, Date cacheBeginDate, Date cacheEndDate, CorpActionIdGenerator corpActionIdGenerator) {
        // Guards against emitting two dividends for the same date when several NAVs share a date.
        // A date is recorded only once a dividend is actually added inside the cache window.
        Set<Date> alreadyGeneratedDates = new HashSet<>();
        ManagedObject firstShareNetValue = shareNetValueMos.getFirstOrNull();
        for (ManagedObject shareNetValueMo : shareNetValueMos) {
            // The first NAV is only skipped, not aggregated, so its accrual never counts toward
            // any dividend.
            if (shareNetValueMo.equals(firstShareNetValue)) {
                continue;
            }
            Date currentDate = shareNetValueMo.get(ShareNetValueType.DATE);
            // Every NAV after the first feeds the aggregator, even outside the cache window, so
            // the running income before cacheBeginDate still reaches the first dividend inside it.
            milRatesAggregator.aggregateIncome(currentDate, DoubleUtils.getDouble(shareNetValueMo.get(ShareNetValueType.MIL_RATES_INCOME_ACCRUAL)),
                    Currency.create(shareNetValueMo, ShareNetValueType.NAV_CURRENCY_ID));
            if (!alreadyGeneratedDates.contains(currentDate) && milRatesAggregator.shouldAggregateIncomes(currentDate)) {
                if (DateUtils.isBetween(currentDate, cacheBeginDate, cacheEndDate)) {
                    corpActionMos.add(ManagedObjectBuilder.init(ATTRCorpActionType.INSTANCE).set(ATTRCorpActionType.IS_MIL_RATES, Boolean.TRUE)
                            .set(ATTRCorpActionType.CORP_ACTION_TYPE_ID, TCorpActionTypeType.DIVIDEND_TYPE_ID).set(ATTRCorpActionType.ATCOR_DATE, currentDate)
                            .set(ATTRCorpActionType.ATINS_ID, instrumentId).set(ATTRCorpActionType.ID, corpActionIdGenerator.next())
                            .set(ATTRCorpActionType.CURRENCY_ID, milRatesAggregator.getIncomeCurrency().getCurrencyId())
                            .set(ATTRCorpActionType.ATCOR_VALUE, milRatesAggregator.getIncomeAt(currentDate)).getMo());
                    alreadyGeneratedDates.add(currentDate);
                }
            }
        }
    }

    /**
     * Divides the value of each mil-rate corp action by the split coefficient of same-day splits
     * for this instrument. For example, a value of 10 with a coefficient of 2 becomes 5. The
     * iterator's set replaces the element with a clone without changing the list's size. The split
     * index is built beforehand from the same list.
     */
    private void handleSplitConsequenceOnMilrate(Integer instrumentId, MoList corpActionMos) {
        ListIterator<ManagedObject> corpActionIterator = corpActionMos.listIterator();
        OptimizedCorpActionList optimizedCorpActionList = OptimizedCorpActionList.initForSplit(instrumentId, corpActionMos);
        while (corpActionIterator.hasNext()) {
            ManagedObject corpActionMo = corpActionIterator.next();
            if (BooleanUtils.getBoolean(corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES))) {
                List<ManagedObject> splitCorpActionMos = optimizedCorpActionList.extractSplitAtDate(corpActionMo.get(ATTRCorpActionType.ATCOR_DATE));
                if (!splitCorpActionMos.isEmpty()) {
                    Double coefSplit = SplitUtils.getSplitCoeff(splitCorpActionMos);
                    Double value = DoubleUtils.divide(corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE), coefSplit);
                    corpActionIterator.set(corpActionMo.cloneBuilder().set(ATTRCorpActionType.ATCOR_VALUE, value).getMo());
                }
            }
        }
    }

    /**
     * Only NAVs dated from the 1st of the month up to backFillDate inclusive are aggregated. Later
     * NAVs in the month are ignored.
     */
    private static void aggregateFromBeginOfMonthTo(Date backFillDate, MilRatesAggregator milRatesAggregator, List<ManagedObject> shareNetValueMos) {
        final Date beginDate = DateUtils.getFirstDayOfMonth(backFillDate);
        for (ManagedObject shareNetValueMo : shareNetValueMos) {
            Date currentDate = shareNetValueMo.get(ShareNetValueType.DATE);
            if (DateUtils.isBetween(currentDate, beginDate, backFillDate)) {
                milRatesAggregator.aggregateIncome(currentDate, DoubleUtils.getDouble(shareNetValueMo.get(ShareNetValueType.MIL_RATES_INCOME_ACCRUAL)),
                        Currency.create(shareNetValueMo, ShareNetValueType.NAV_CURRENCY_ID));
            }
        }
    }

    /**
     * DoubleUtils.getDouble converts the stored ATCOR_VALUE to the decomposition's VALUE.
     */
    private ManagedObject buildTaxDecompositionMo(ManagedObject corpActionMo) {
        return ManagedObjectBuilder.init(TaxDecompositionType.INSTANCE).set(TaxDecompositionType.TAX_ID, TTaxType.DYNAMIC_AGGREGATED_MIL_RATES_TAX_ID)
                .set(TaxDecompositionType.CORP_ACTION_ID, corpActionMo.get(ATTRCorpActionType.ID))
                .set(TaxDecompositionType.VALUE, DoubleUtils.getDouble(corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE)))
                .getMo();
    }

    private boolean backfillOccursAtMidMonth(final Date backfillEndDate) {
        // True only when the date is a backfill end date that is not an end-of-month one, the only
        // case in which MIX mode builds a partial-month dividend.
        return backfillFactorProvider.isBackfillEndDate(backfillEndDate) && !backfillFactorProvider.isEndOfMonthBackfillDate(backfillEndDate);
    }

    private boolean dynamicCalculMode() {
        return CorpActionCalculMode.DYNAMIC == corpActionCalculMode;
    }

    private boolean mixCalculMode() {
        return CorpActionCalculMode.MIX == corpActionCalculMode;
    }

    private boolean notDynamicCalculMode(CorpActionCalculMode calculMode) {
        // Treats LOAD and MIX as the modes that read stored mil-rate rows. DYNAMIC, or any other
        // value, counts as not matching.
        return CorpActionCalculMode.LOAD == calculMode || CorpActionCalculMode.MIX == calculMode;
    }

    /**
     * Indexes one instrument's corp actions: splits grouped by their date, and, if requested, the
     * dividends flagged as mil rates. Corp actions for other instruments are ignored.
     */
    private static class OptimizedCorpActionList {

        private final List<ManagedObject> milRatesCorpActionMos = new ArrayList<>();
        private final MultiValuesHashMap<Date, ManagedObject> splitMosByDate = new MultiValuesHashMap<>();

        public static OptimizedCorpActionList initForSplit(Integer instrumentId, MoList corpActionMos) {
            return new OptimizedCorpActionList(corpActionMos, instrumentId, false);
        }

        private static OptimizedCorpActionList initForMilRatesAndSplit(Integer instrumentId, MoList corpActionMos) {
            return new OptimizedCorpActionList(corpActionMos, instrumentId, true);
        }

        private OptimizedCorpActionList(List<ManagedObject> corpActionMos, Integer instrumentId, boolean shouldCreateMilRatesDividendList) {
            for (ManagedObject corpActionMo : corpActionMos) {
                if (!IntegerUtils.equals(instrumentId, corpActionMo.get(ATTRCorpActionType.ATINS_ID))) {
                    continue;
                }
                if (IntegerUtils.equals(TCorpActionTypeType.SPLIT_TYPE_ID, corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID))) {
                    // Several splits on one date are kept together under that date, and SplitUtils
                    // then combines them into one coefficient.
                    splitMosByDate.add(corpActionMo.get(ATTRCorpActionType.ATCOR_DATE), corpActionMo);
                } else if (shouldCreateMilRatesDividendList
                        && IntegerUtils.equals(TCorpActionTypeType.DIVIDEND_TYPE_ID, corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID))
                        && BooleanUtils.getBoolean(corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES))) {
                    milRatesCorpActionMos.add(corpActionMo);
                }
            }
        }

        public Double getSplitCoeffAtDate(final Date date) {
            return SplitUtils.getSplitCoeff(extractSplitAtDate(date));
        }

        public List<ManagedObject> getMilRatesCorpActionMos() {
            return milRatesCorpActionMos;
        }

        public List<ManagedObject> extractSplitAtDate(final Date date) {
            return splitMosByDate.get(date);
        }
    }
}
