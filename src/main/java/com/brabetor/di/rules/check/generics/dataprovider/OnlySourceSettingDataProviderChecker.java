/*
 * Inverts the source-setting test used by ViewDataProviderChecker and narrows the base lookup to
 * SOURCE_ID; a provider that fails the test yields FATAL with the onlySourceSettingAllowedError
 * message.
 */
package com.brabetor.di.rules.check.generics.dataprovider;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.typology.TDataProviderType;

/**
 * Rejects benchmark links whose source data provider is not a source setting.
 */
public class OnlySourceSettingDataProviderChecker extends DataProviderChecker {

    public OnlySourceSettingDataProviderChecker() {
        // Only the SOURCE_ID field is considered, so objects whose type lacks that field always
        // pass.
        super(field -> field.equals(ATTRLinkAttrPtfBenchType.SOURCE_ID));
    }

    @Override
    protected boolean isDataProviderForbidden(ManagedObject dataProvider) {
        return !TDataProviderType.isSourceSetting(dataProvider);
    }

    @Override
    protected Message getMessageForForbiddeDataProvider() {
        return Message.error("msg.di.dataProvider.onlySourceSettingAllowedError");
    }

}
