/*
 * Collects the settings for a CurrenciesChoicePanel and creates one on request. Each static
 * factory fixes the list of offered modes. Each with-method overrides one default and returns the
 * builder so calls can be chained, and getPanel builds a new panel from the current settings on
 * every call.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

public class CurrenciesChoicePanelBuilder {

    private final MoAccess moAccess;
    private final MoSet moSet;
    private final Component parent;

    /**
     * Order matters, because it sets the order of the mode combo items.
     */
    private final List<CurrencySelectionMode> currencySelectionModes;

    private CurrencySelectionMode defaultSelectionMode;
    private ManagedObject defaultCurrencyMoOrCurrencyLotMo;

    public static CurrenciesChoicePanelBuilder init(MoAccess moAccess, MoSet moSet, Component parent) {
        // Offers base and custom currencies, so base currency is the default unless overridden.
        return new CurrenciesChoicePanelBuilder(moAccess, moSet, parent,
                CurrencySelectionMode.BASE_CURRENCY, CurrencySelectionMode.CUSTOM_CURRENCIES);
    }

    public static CurrenciesChoicePanelBuilder initForFundUniverseAnalysis(MoAccess moAccess, MoSet moSet,
                                                                           Component parent) {
        // Adds the single-currency and currency-group combos. Single currency comes first and is
        // therefore the default mode.
        return new CurrenciesChoicePanelBuilder(moAccess, moSet, parent,
                CurrencySelectionMode.SINGLE_CURRENCY, CurrencySelectionMode.CUSTOM_CURRENCIES, CurrencySelectionMode.CURRENCY_GROUP);
    }

    private CurrenciesChoicePanelBuilder(MoAccess moAccess, MoSet moSet, Component parent,
                                         CurrencySelectionMode... currencySelectionModes) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parent = parent;
        // Arrays.asList wraps the varargs array in a fixed-size list.
        this.currencySelectionModes = Arrays.asList(currencySelectionModes);
        // The first listed mode is the default unless whithDefaultMode replaces it.
        this.defaultSelectionMode = currencySelectionModes[0];
    }

    public CurrenciesChoicePanelBuilder whithDefaultMode(CurrencySelectionMode currencySelectionMode) {
        this.defaultSelectionMode = currencySelectionMode;
        return this;
    }

    /**
     * The object is passed on to both currency combos and forced into the panel's selection
     * handler.
     */
    public CurrenciesChoicePanelBuilder whithDefaultValue(ManagedObject currencyMoOrCurrencyLotMo) {
        this.defaultCurrencyMoOrCurrencyLotMo = currencyMoOrCurrencyLotMo;
        return this;
    }

    public CurrenciesChoicePanel getPanel() {
        return new CurrenciesChoicePanel(moSet, moAccess, parent, defaultSelectionMode,
                defaultCurrencyMoOrCurrencyLotMo, currencySelectionModes);
    }
}
