/*
 * Plugs a mixed-source test into the base lookup: the default constructor examines the first link
 * field aimed at the data provider type, and a hit yields FATAL plus the
 * mixedSourceNotAllowedError message.
 */
package com.brabetor.di.rules.check.generics.dataprovider;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TDataProviderType;

/**
 * Rejects checked objects whose data provider is a mixed source.
 */
public class MixedSourceDataProviderChecker extends DataProviderChecker {

    @Override
    protected boolean isDataProviderForbidden(ManagedObject dataProvider) {
        return TDataProviderType.isMixedSource(dataProvider);
    }

    @Override
    protected Message getMessageForForbiddeDataProvider() {
        return Message.error("msg.di.dataProvider.mixedSourceNotAllowedError");
    }
}
