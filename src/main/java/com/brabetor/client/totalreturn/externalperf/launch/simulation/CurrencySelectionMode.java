/*
 * Lists the currency selection modes, each with a label read from ATRResource when the enum is
 * initialised. toString returns that label, so it is both the combo text and the CardLayout key.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.attrib.client.resources.ATRResource;

public enum CurrencySelectionMode {
    BASE_CURRENCY(ATRResource.getString("totalReturnAndStatistics.simulation.base.currency")),
    CUSTOM_CURRENCIES(ATRResource.getString("totalReturnAndStatistics.simulation.custom.currencies")),
    SINGLE_CURRENCY(ATRResource.getString("totalReturnAndStatistics.simulation.single.currency")),
    CURRENCY_GROUP(ATRResource.getString("totalReturnAndStatistics.simulation.multiple.currencies"));

    private final String translation;

    private CurrencySelectionMode(String translation) {
        this.translation = translation;
    }

    @Override
    public String toString() {
        // The panel's card names depend on this value, so two modes with the same label would
        // share one card key.
        return translation;
    }
}
