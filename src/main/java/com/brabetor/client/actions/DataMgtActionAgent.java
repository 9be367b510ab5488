/*
 * Registers an open-frame provider for each of five metamodel types on the
 * OpenFrameActionCreatorRepository passed to initialize, so that an object of one of those types
 * is linked to the action that opens its frame. Each type is keyed by its INSTANCE singleton.
 */
package com.brabetor.client.actions;

import com.brabetor.client.actions.index.OpenIndexFrameAction;
import com.brabetor.client.actions.portfolio.OpenPartialPeriodSettingMoOpenFrameAction;
import com.brabetor.client.datamgt.lots.OpenAdminLotsFrameAction;
import com.brabetor.client.datamgt.lots.OpenAdminLotsFrameAction.Lots;
import com.brabetor.client.injection.Agent;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;

@OpenFrameActionAgent
public class DataMgtActionAgent implements Agent<OpenFrameActionCreatorRepository> {

    @Override
    public void initialize(OpenFrameActionCreatorRepository repositoryInitializer) {

        repositoryInitializer.register(CompositeIndexType.INSTANCE, OpenIndexFrameAction.getOpenFrameProvider());
        repositoryInitializer.register(PartialPeriodSettingsType.INSTANCE, OpenPartialPeriodSettingMoOpenFrameAction.getOpenFrameProvider());
        // The three lot types share OpenAdminLotsFrameAction, and only the Lots constant passed in
        // tells the currency, period and indicator providers apart. A new lot type therefore needs
        // its own Lots value as well as its own line here.
        repositoryInitializer.register(CurrencyLotType.INSTANCE, OpenAdminLotsFrameAction.getOpenFrameProvider(Lots.CURRENCY_LOT));
        repositoryInitializer.register(PeriodLotType.INSTANCE, OpenAdminLotsFrameAction.getOpenFrameProvider(Lots.PERIOD_LOT));
        repositoryInitializer.register(IndicatorLotType.INSTANCE, OpenAdminLotsFrameAction.getOpenFrameProvider(Lots.INDICATOR_LOT));
    }

}
