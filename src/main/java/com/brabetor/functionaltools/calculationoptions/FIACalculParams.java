/*
 * Parameter set for fixed income attribution: spread and yield curve shift settings, factor-based
 * switches, carry and derivative handling, and Brinson-style choices for excess return, weights,
 * interaction and off-benchmark bets.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface FIACalculParams {
    Integer getSpreadOnePointShift();
    /**
     * The five distortion values are primitive doubles, so implementations must always supply a
     * number and cannot signal absence, unlike the boxed getSpreadMaturity.
     */
    double getSpreadYieldCurveDistortion1();
    double getSpreadYieldCurveDistortion2();
    double getSpreadYieldCurveDistortion3();
    double getSpreadYieldCurveDistortion4();
    double getSpreadYieldCurveDistortion5();
    Double getSpreadMaturity();
    double getLargeCashFlowThreshold();
    boolean isFactorBasedMethod();
    Integer getDataProvider();
    boolean useReferencePrice();
    boolean isBuyAndHoldMode();
    Integer getFactorBasedOption();
    boolean isKrdDamMethod();
    Integer getDamOption();
    boolean isFutureAnalysisModeWithOffset();
    boolean isOptionAnalysisModeWithOffset();
    boolean isCashCarry();
    boolean isOffBenchmarkBetsShift();
    boolean isFactorBasedFundInFundAnalysis();
    boolean isFactorBasedBmkPublishedValues();
    /**
     * Boxed Boolean, so null is possible here, unlike the neighbouring primitive flags; callers
     * must check before unboxing.
     */
    Boolean useLoas();
    boolean useRealCurvesForLinkers();
    boolean computeGovCarryFromKeyRates();
    boolean isReshapingEffectComputedWithSingleMaturityShift();
    boolean isNoCurrencyReturnOnOffsetForFuture();
    boolean isDerivativeCostOfCarry();
    Integer getInternalCashFlow();
    Integer getBrinsonExcessReturn();
    Integer getBrinsonWeights();
    boolean isBrinsonInteractionEffect();
    boolean isBrinsonHoodBeebowerMethod();
    boolean isBrinsonFachlerMethod();
    boolean isBrinsonHierarchical();
    Integer getBrinsonOffBenchmarkBet();
    boolean isBrinsonMethod();
    boolean isBrinsonBottomUp();
    /**
     * Declared separately from useReferencePrice; the interface itself does not tie the two values
     * together.
     */
    boolean isFiaUseReferencePrice();
}
