/*
 * Plugs a source-setting test into the base lookup: the default constructor examines the first
 * link field aimed at the data provider type, and a hit yields FATAL plus the
 * sourceSettingNotAllowedError message.
 */
package com.brabetor.di.rules.check.generics.dataprovider;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TDataProviderType;

/**
 * Rejects checked objects whose data provider is a source setting.
 */
public class ViewDataProviderChecker extends DataProviderChecker {

    @Override
    protected boolean isDataProviderForbidden(ManagedObject dataProvider) {
        return TDataProviderType.isSourceSetting(dataProvider);
    }

    @Override
    protected Message getMessageForForbiddeDataProvider() {
        return Message.error("msg.di.dataProvider.sourceSettingNotAllowedError");
    }
}
