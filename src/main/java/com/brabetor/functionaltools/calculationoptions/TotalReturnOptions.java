/*
 * Read access to the total-return and statistics settings. The two int getters cannot return null,
 * so an implementation must supply a default when nothing is stored.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface TotalReturnOptions {

    Integer getTotalReturnAnnualizedReturnMethod();

    Integer getTotalReturnDayCountConvention();

    Integer getStatisticsVarConfidenceLevel();

    int getStatisticsVarHorizon();

    Integer getStatisticsPopulationSerie();

    Integer getStatisticsExcessReturnGeometric();

    Integer getStatisticsLogarithmicReturnSerie();

    Integer getStatisticsRiskFreeRate();

    int getIrrSinceInceptionMode();
}
