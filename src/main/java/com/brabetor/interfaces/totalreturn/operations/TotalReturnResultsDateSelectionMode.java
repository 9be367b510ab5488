/*
 * Lists three ways of choosing dates for total-return results, each carrying a display text that
 * is looked up from ATRResource when the enum class loads. toString returns that text, while
 * getKey returns the constant's name.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.attrib.client.resources.ATRResource;

public enum  TotalReturnResultsDateSelectionMode {

    FILTER_ON_A_PERIOD(ATRResource.getString("Portfolio.filter.onPeriod")),
    FILTER_BACKWARD_SEARCH_FROM_DATE(ATRResource.getString("Portfolio.filter.backwardSearch")),
    FILTER_LIFE_PERIODS(ATRResource.getString("Portfolio.filter.lifePeriods"));

    private final String translation;

    TotalReturnResultsDateSelectionMode(String translation) {
        this.translation = translation;
    }

    public String getKey() {
        // Since toString is overridden below, super.toString gives the enum name; for example,
        // FILTER_LIFE_PERIODS.getKey() returns "FILTER_LIFE_PERIODS".
        return super.toString();
    }
    @Override
    public String toString() {
        return translation;
    }
}
