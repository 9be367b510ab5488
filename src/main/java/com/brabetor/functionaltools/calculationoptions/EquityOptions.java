package com.brabetor.functionaltools.calculationoptions;

import com.telsaren.brabetor.bone.plugin.api.options.PluginEQAOptions;

/**
 * Combines internal and plugin equity options; the default methods below map the generic names
 * onto their Brinson counterparts.
 */
public interface EquityOptions extends InternalPerfOptions, PluginEQAOptions {

    /** Geometric or arithmetic method selected in main panel */
    Integer getBrinsonArithmeticVersusGeometric();

    /** Basic performance analysis method : Brinson, Excess return or None */
    Integer getBrinsonMethod();

    /**
     * Brinson method checks are separate flags, so an implementation decides which of them may be
     * true at once.
     */
    boolean isBrinsonHoodBeebowerMethod();

    /** handle no sector & Brinson internal legacy method, which is not the same as Fachler */
    boolean isSingerKarnoskyOrLocalBrinsonFachlerMethod();

    boolean isSingerKarnoskyMethod();

    @Override
    boolean isGrossUpForMutualFund();

    boolean isLocalBrinsonFachlerMethod();

    Integer getBrinsonLinkingAlgorithm();

    Integer getBrinsonInvestmentStyle();

    boolean isBrinsonBottomUp();

    /** Calculation of the interaction effect (to be multiplied with isBrinsonEnable()). */
    boolean isBrinsonInteractionEffect();

    /** True if brinson contribution must be calculated (to be multiplied with isBrinsonEnable()). */
    boolean isBrinsonContributionDiscrepancy();

    /** True if we add a specific currency bet to contribution discrepancy (To be compusted with isBrinsonContributionDiscrepancy) */
    boolean isolateDiscrepancyActivated();

    boolean isBrinsonHeadStockAnalysis();

    /** HeadStockDrivesSectorRBSA pour le fichier Perf unitaire */
    boolean isHeadStockDrivesSector();

    /** HeadStockInLocalReturnRBSA pour le fichier Perf unitaire  */
    boolean isHeadStockInLocalReturn();

    /** non-default Benchmark Key for isBrinsonHeadStockAnalysis() for sector */
    Integer getBrinsonHeadStockSector();

    /** non-default Benchmark Key for isBrinsonHeadStockAnalysis() for local return option */
    Integer getBrinsonHeadStockLocalReturn();

    boolean isBrinsonIndexFuturesLookThrough();

    boolean isBrinsonReturnFilter();

    boolean isBrinsonDurationAnalysis();

    Integer getBrinsonAggregatedPtfCalculationMode();

    Integer getBrinsonAggregatedPortfolioMethodology();

    Integer getBrinsonCombinedFundClassificationLevel();

    boolean isBrinsonBreakdownOnly();

    Integer getBrinsonBreakdownMode();

    Integer breakdownMode();

    Integer getBrinsonFundInFundResidualMode();

    /** True if analysis contains an official Benchmark (Check that perfTypeId.isBenchRelative()). */
    boolean isBrinsonOfficialNumbersEnable();

    Integer getBrinsonOfficialNumbersMode();

    Integer getBenchmarkOfficialNumbersMode();

    boolean isBrinsonLocalCurrencyAtClassEnable();

    Integer getBrinsonOffBenchmarkBet();

    boolean isEquitySkipElementaryResultsSave();

    boolean isEquityAnnualisationEnable();

    boolean isTurnoverEnable();

    boolean isEnableJavaPlugin();

    boolean isHideReturns();

    Integer getAggregatedLevel();

    boolean isNoRiskFreeRateEnable();

    /**
     * Implementations override the Brinson getter, not this one, so both names keep returning the
     * same value.
     */
    @Override
    default Integer getLinkingAlgorithm() {
        return this.getBrinsonLinkingAlgorithm();
    }

    @Override
    default Integer getAggregatedPortfolioMethodology() {
        return this.getBrinsonAggregatedPortfolioMethodology();
    }

    @Override
    default boolean isIndexFuturesLookThrough() {
        return this.isBrinsonIndexFuturesLookThrough();
    }

    @Override
    default boolean isReturnFilter() {
        return this.isBrinsonReturnFilter();
    }
}
