/*
 * Computes the daily before-tax OST coefficient: the previous coefficient grows by the gross
 * dividends paid between the two nav dates divided by an x-price, then is scaled by today's split
 * coefficient. The only state is a flag set from whether a share technical instrument id was
 * given. getXPrice is package-visible and is reused by the after-tax calculator.
 */
package com.brabetor.functionaltools.ostcalculator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.corpactions.InstrumentCorpActions;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.Date;
import java.util.List;

/**
 * Implementation of Ost coef before tax
 */
public class OstCoefCalculator implements CoefficientCalculator {

    private final boolean shareTechnicalInstrumentExists;

    /**
     * Create a calculator with a default share instrument id
     */
    public static OstCoefCalculator init() {
        // The default id 1 is non-null, so this calculator always chains.
        return new OstCoefCalculator(1);
    }

    /**
     * Create a calculator
     * 
     * @param shareInstrId
     *            , the share technical instrument id, may be null
     */
    public static OstCoefCalculator init(Integer shareInstrId) {
        return new OstCoefCalculator(shareInstrId);
    }

    /**
     * Constructor
     * 
     * @param shareInstrId
     *            ,
     *            the share technical instrument id, may be null
     */
    public OstCoefCalculator(Integer shareInstrId) {
        // Only the presence of the id is kept, not its value.
        this.shareTechnicalInstrumentExists = shareInstrId != null;
    }

    /**
     * computes the OST Coef
     * 
     */
    @Override
    public double compute(Date yesterdayNavDate, Date todayNavDate, double previousOstCoef, Double yesterdayNavOrReinvestmentPrice, Double todayNavOrReinvestmentPrice,
            InstrumentCorpActions instrumentCorpActions) {
        if (this.shareTechnicalInstrumentExists && yesterdayNavDate != null) {
            List<ManagedObject> dividendCorpActionMos = instrumentCorpActions.getDividendCorpActionMos(yesterdayNavDate, todayNavDate);

            double dividendsSumInNavCurrency = 0;
            for (ManagedObject dividendCorpActionMo : dividendCorpActionMos) {
                dividendsSumInNavCurrency += DoubleUtils.getDouble((Double) dividendCorpActionMo.get((Field) ATTRCorpActionType.ATCOR_VALUE));
            }
            double coefSplit = instrumentCorpActions.getSplitCoeffAtDate(todayNavDate);
            double xPrice = getXPrice(todayNavOrReinvestmentPrice, yesterdayNavOrReinvestmentPrice, dividendsSumInNavCurrency, isSplitAndDividendSameDay(
                    dividendsSumInNavCurrency, coefSplit));
            // A NaN or zero x-price would break the division, so the dividend is ignored and only
            // the split is applied.
            if (DoubleUtils.isNaNOrZero(xPrice)) {
                return previousOstCoef * coefSplit;
            }
            double dividendRatio = dividendsSumInNavCurrency / xPrice;
            // Example: previous 1.0, dividends 2.0, x-price 98, split 2 gives 1.0 × (1 + 2 / 98) ×
            // 2 ≈ 2.0408.
            return previousOstCoef * (1 + dividendRatio) * coefSplit;
        }
        return 1.0;
    }

    /**
     * The x-price is today's price, except when a dividend and a split fall on the same day; then
     * it is yesterday's price minus the dividend (yesterday 100, dividend 2 gives 98), since
     * today's price is already on the post-split scale.
     */
    static double getXPrice(Double todayNavOrReinvestmentPrice, Double yesterdayNavOrReinvestmentPrice, double dividendInNavCurrency, boolean splitAndDividendSameDay) {
        double xprice = todayNavOrReinvestmentPrice;
        if (splitAndDividendSameDay) {
            // If yesterday's price is null, NaN or zero, today's price is kept even on a
            // split-and-dividend day.
            if (!DoubleUtils.isNaNOrNullOrZero(yesterdayNavOrReinvestmentPrice)) {
                xprice = yesterdayNavOrReinvestmentPrice - dividendInNavCurrency;
            }
        }
        return xprice;
    }

    /**
     * Both conditions are needed because with a split of 1 today's price is already comparable to
     * the dividend.
     */
    private static boolean isSplitAndDividendSameDay(double dividend, double coefSplit) {
        // This is true only when there is a dividend amount and a split factor other than 1
        // applies.
        return !DoubleUtils.isNaNOrZero(dividend) && coefSplit != 1;
    }
}
