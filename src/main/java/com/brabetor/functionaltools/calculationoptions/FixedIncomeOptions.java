/*
 * Fixed income options as one entity exposes them: factor-based settings, data provider and
 * off-benchmark bet choices, plus a group of Brinson settings whose names are prefixed FIA.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface FixedIncomeOptions {

    Integer getFiaFactorBasedOption();

    /** Prefer bond prices to YTM to calculate returns. */
    boolean isFiaUseReferencePrice();

    boolean isFactorBasedCashCarry();

    Integer getFiaDataProvider();

    Integer getFiaUseLoasAsDefault();

    Integer getFiaCcyOffBmkBets();

    /** Enable the estimation of sectors offbenchmark bet. */
    Integer getFiaSectorsOffBmkBets();

    /**
     * This return is boxed, as are isFactorBasedRelativeAttribution and isFactorBasedDamRealCurve,
     * so callers must handle null before unboxing.
     */
    Boolean isFiaAlwaysUseBmkCalcul();

    boolean isFiaUseAggregatedOffPortfolio();

    Integer getFactorBasedShiftCalculation();

    Double getFactorBasedShiftMaturity();

    Boolean isFactorBasedRelativeAttribution();

    Integer getFactorBasedDamOption();

    Boolean isFactorBasedDamRealCurve();

    Integer getFactorBasedOffBmkBetsShift();

    boolean isFactorBasedFundInFund();

    boolean isFactorBasedBmkPublishedValues();

    Integer getFactorBasedKrdReshapingEffect();

    String getFIAMethodeName();

    /**
     * Declared next to getFiaDataProvider; the interface states no relation between the two, so
     * each implementation defines it.
     */
    Integer getDataProviderId();

    Integer getFIABrinsonMethod();

    Integer getBrinsonInvestmentStyle();

    boolean isFIABrinsonBottomUp();

    boolean isFIABrinsonInteractionEffect();

    Integer getBrinsonOffBenchmarkBet();

    boolean isFIABrinsonFachlerMethod();

    boolean isFIABrinsonHoodBeebowerMethod();

    boolean isFIABrinsonNoMethod();

    boolean isFIABrinsonHierarchical();

    Integer getFIABrinsonExcessReturn();

    Integer getFIABrinsonWeights();
}
