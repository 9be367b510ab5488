package com.brabetor.functionaltools.calculationoptions;

/**
 * Performance options shared by equity attribution; EquityOptions supplies some of them through
 * defaults.
 */
public interface InternalPerfOptions {

    boolean isReturnFilter();

    boolean isGeometricMethod();

    boolean isGrossUpForMutualFund();

    /** true if fund in fund calculations should be done. This will need anyway results structure and not only ratio. */
    boolean isBrinsonFundInFund();

    Integer getLinkingAlgorithm();

    /** Already const (not to be computed if fund-in-fund, included in upper global parameter). */
    Integer getAggregatedPortfolioMethodology();

    /** Already const ! (not to be computed if fund-in-fund, included in upper global parameter). */
    boolean isSeparatedMode();

    /** Already const (not to be computed if fund-in-fund, included in upper global parameter). */
    boolean isBreakdownOnly();

    boolean isDecomposeBenchmarks();

    boolean hasSubBenchmark();

    boolean isAggregatedPtf();

    boolean isIndexFuturesLookThrough();
}
