/*
 * Options for IRR calculations: portfolio calculation mode, fund classification level, and the
 * fund-in-fund and aggregation switches.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface IrrOptions {

    Integer getIrrPtfCalculationMode();

    Integer getIrrFundClassificationLevel();

    boolean isSeparatedMode();

    boolean isAggregatedPtf();

    boolean isIrrFundInFund();

    Integer getAggregatedLevel();
}
