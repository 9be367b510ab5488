/*
 * Declares the settings an implementation must expose: reference entity, calculation frequency,
 * target currencies, source holding, valuation and NAV choices, two option flags and two launch
 * flags.
 */
package com.brabetor.interfaces.totalreturn.operations.arguments;

public interface TotalReturnSettingsArguments {

    Integer getReferenceEntityId();

    Integer getReferenceEntityTypeId();

    Integer getStatisticsCalculationFrequencyId();

    int[] getTargetCurrencyIds();

    Integer getSourceHoldingId();

    Integer getValuationTypeId();

    Integer getNavTypeId();

    Integer getNavPriceAssocId();

    Boolean getUseBackfill();

    Boolean getUseB2A();

    /**
     * Unlike the boxed getters above, the two launch flags are primitive and cannot be null.
     */
    boolean isLaunchTotalReturn();

    boolean isLaunchStatisticIndicators();
}
