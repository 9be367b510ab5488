package com.brabetor.functionaltools.ostcalculator;

import com.brabetor.functionaltools.corpactions.InstrumentCorpActions;

import java.util.Date;

/**
 * Compute the OST Coefficient
 */
public interface CoefficientCalculator {

    /**
     * Compute the OST Coefficient
     * 
     * @param yesterdayNavDate
     *            , yesterday nav date. may be null if there exists no nav the day before
     * @param todayNavDate
     *            , today nav date
     * @param previousOstCoef
     *            , coef calculated the day before
     * @param yesterdayNavOrReinvestmentPrice
     *            , nav or re-investment price the day before
     * @param todayNavOrReinvestmentPrice
     *            , nav or re-investment price today
     * @param instrumentCorpActions , the corporate actions related to the instrument
     * @return the ost coef
     */
    double compute(Date yesterdayNavDate, Date todayNavDate, double previousOstCoef, Double yesterdayNavOrReinvestmentPrice, Double todayNavOrReinvestmentPrice,
            InstrumentCorpActions instrumentCorpActions);

}
