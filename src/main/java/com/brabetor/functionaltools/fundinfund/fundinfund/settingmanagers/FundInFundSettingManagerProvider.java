/*
 * Service contract that produces a FundInFundSettingManager for a lookthrough run. Each initialise
 * variant takes the settings id, the portfolio and the handlers its context needs, and returns a
 * provider; get then supplies the manager. The holdings-simulation variant takes no arguments.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.services.StatelessService;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.treatments.TechnicalMessageHandler;

/**
 * Extends StatelessService with itself as the type parameter.
 */
public interface FundInFundSettingManagerProvider extends StatelessService<FundInFundSettingManagerProvider> {

    /**
     * Takes the settings name id, the master portfolio, an instrument manager and a message
     * handler.
     */
    FundInFundSettingManagerProvider initialiseWithFifSettingsNameId(Integer fifSettingsNameId,
                                                                     Integer masterPortfolioId,
                                                                     InstrumentManager instrumentManager,
                                                                     TechnicalMessageHandler messageHandler);

    /**
     * Same inputs as initialiseWithFifSettingsNameId, plus an isAggregated flag.
     */
    FundInFundSettingManagerProvider initialise(Integer fifSettingsNameId, Integer masterPortfolioId,
                                                InstrumentManager instrumentManager,
                                                TechnicalMessageHandler messageHandler,
                                                boolean isAggregated);

    /**
     * Same argument list as initialiseWithFifSettingsNameId, under a panel-specific entry point.
     */
    FundInFundSettingManagerProvider initialiseForPanel(Integer fifSettingsNameId, Integer masterPortfolioId,
                                                        InstrumentManager instrumentManager,
                                                        TechnicalMessageHandler messageHandler);

    /**
     * @param fifSettingsNameId            the settings to use
     * @param instrumentManager            the instrument manager
     * @param messageHandler               the message handler to log warning/info messages
     */
    FundInFundSettingManagerProvider initialiseForFIA(Integer fifSettingsNameId,
                                                      Integer portfId,
                                                      InstrumentManager instrumentManager,
                                                      TechnicalMessageHandler messageHandler);

    /**
     * Takes no settings id, portfolio, instrument manager or message handler.
     */
    FundInFundSettingManagerProvider initialiseForHoldingsSimulation();

    /**
     * Returns the setting manager that deciding callers use.
     */
    FundInFundSettingManager get();

}
