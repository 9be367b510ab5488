/*
 * Computes the daily after-tax OST coefficient as a chained factor: yesterday's coefficient times
 * one plus the net dividend (gross dividends minus their aggregated tax) over an x-price, then
 * times today's split coefficient. The three final fields are fixed by init, and compute reads
 * only them and its arguments. An optional starting date gates the chain, giving NaN before it and
 * restarting at 1.0 when it is reached. The x-price rule is shared with
 * OstCoefCalculator.getXPrice.
 */
package com.brabetor.functionaltools.ostcalculator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.TaxRateManager;
import com.brabetor.functionaltools.corpactions.InstrumentCorpActions;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.Date;
import java.util.List;

/**
 * Implementation of Ost coef after tax
 */
public class AfterTaxOstCoefCalculator implements CoefficientCalculator {

    /**
     * When false, compute never chains and returns 1.0 once past the starting-date checks.
     */
    private final boolean shareTechnicalInstrumentExists;

    private final TaxRateManager taxRateManager;

    /**
     * Null disables both starting-date checks, so the chain runs over the whole history.
     */
    private final Date afterTaxStartingDate;

    /**
     * Creates a calculator
     * 
     * @param shareTechnicalInstrumentExists
     *            , the share
     *            technical instrument exists for the given instrument
     * @param taxRateManager
     *            , the tax rate manager
     * @param afterTaxStartingDate
     *            , the starting date. it may be null meaning that the ost coef is computed for all historic
     */
    public static AfterTaxOstCoefCalculator init(boolean shareTechnicalInstrumentExists, TaxRateManager taxRateManager,
            Date afterTaxStartingDate) {
        // The factory's argument order differs from the private constructor's, so keep the mapping
        // aligned when editing either.
        return new AfterTaxOstCoefCalculator(taxRateManager, afterTaxStartingDate, shareTechnicalInstrumentExists);
    }

    private AfterTaxOstCoefCalculator(TaxRateManager taxRateManager, Date afterTaxStartingDate,
            boolean shareTechnicalInstrumentExists) {
        this.taxRateManager = taxRateManager;
        this.afterTaxStartingDate = afterTaxStartingDate;
        this.shareTechnicalInstrumentExists = shareTechnicalInstrumentExists;
    }

    /**
     * computes the OST Coef after tax
     * 
     */
    @Override
    public double compute(Date yesterdayNavDate, Date todayNavDate, double previousAfterTaxOstCoef, Double yesterdayNavOrReinvestmentPrice, Double todayNavOrReinvestmentPrice,
            InstrumentCorpActions instrumentCorpActions) {
        if (afterTaxStartingDate != null) {
            if (todayNavDate.before(afterTaxStartingDate)) {
                return Double.NaN;
            }
            // When isStrictlyMinBetween holds for the starting date and the two nav dates, the
            // chain restarts at the neutral value 1.0 instead of using the previous coefficient.
            if (DateUtils.isStrictlyMinBetween(afterTaxStartingDate, yesterdayNavDate, todayNavDate)) {
                return 1.0;
            }
        }

        // Without a technical share instrument or a previous nav date there is nothing to chain
        // from, so the neutral 1.0 is returned.
        if (this.shareTechnicalInstrumentExists && yesterdayNavDate != null) {
            double yesterdayAfterTaxOstCoef = previousAfterTaxOstCoef;
            // A NaN or null previous coefficient is replaced by 1.0, so the first chained day
            // starts from neutral rather than propagating NaN.
            if (DoubleUtils.isNaNOrNull(yesterdayAfterTaxOstCoef)) {
                yesterdayAfterTaxOstCoef = 1.0;
            }
            List<ManagedObject> dividendCorpActionMos = instrumentCorpActions.getDividendCorpActionMos(yesterdayNavDate, todayNavDate);
            Double corpActionSum = 0.0;
            // One aggregator is created before the loop, so the tax of every dividend in the
            // interval accumulates into a single sum starting from zero.
            TaxRateManager.TaxDecompositionAggregator aggregateTaxAmountFunctor = new TaxRateManager.TaxDecompositionAggregator(DoubleUtils.ZERO);
            // for each dividend corp action
            for (ManagedObject dividendCorpActionMo : dividendCorpActionMos) {
                // The gross sum feeds both the x-price choice and the net amount below.
                corpActionSum = DoubleUtils.sum(corpActionSum, (Double) dividendCorpActionMo.get((Field) ATTRCorpActionType.ATCOR_VALUE));
                Date date = (Date) dividendCorpActionMo.get((Field) ATTRCorpActionType.ATCOR_DATE);
                // Each dividend's decompositions go to the tax manager together with that
                // dividend's own date.
                List<ManagedObject> decompositionMos = instrumentCorpActions.getDividendDecompositionMos(dividendCorpActionMo);
                // aggregate the after tax amount for that corp action
                taxRateManager.forEachTaxDecomposition(aggregateTaxAmountFunctor, date, decompositionMos);
            }

            Double totalTaxAmount = aggregateTaxAmountFunctor.getDecompositionsTaxAmountSum();
            // A null tax sum makes the day's coefficient NaN instead of treating the tax as zero.
            if (totalTaxAmount == null) {
                return Double.NaN;
            }

            double coefSplit = instrumentCorpActions.getSplitCoeffAtDate(todayNavDate);
            Double xPrice = OstCoefCalculator.getXPrice(todayNavOrReinvestmentPrice, yesterdayNavOrReinvestmentPrice, corpActionSum,
                    isSplitAndDividendSameDay(corpActionSum, coefSplit));
            // Example: previous 1.0, dividends 2.0, tax 0.3, x-price 100 gives 1.0 × (1 + 1.7 /
            // 100) = 1.017.
            Double result = DoubleUtils.multiply(
                    Double.valueOf(yesterdayAfterTaxOstCoef),
                    DoubleUtils.sum(Double.valueOf(1.0),
                            DoubleUtils.divide(DoubleUtils.substractNullSafe(corpActionSum, totalTaxAmount), xPrice)));

            // The split coefficient is applied after the dividend factor, so it scales the whole
            // chained value.
            return DoubleUtils.getDouble(result) * coefSplit;

        }
        return 1.0;

    }

    private static boolean isSplitAndDividendSameDay(double dividend, double coefSplit) {
        return !DoubleUtils.isNaNOrZero(dividend) && coefSplit != 1;
    }

}
