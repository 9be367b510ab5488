/*
 * Lets an asset allocation report result load only when its component setting exists and is of an
 * external component type; other object types pass unchecked. Component settings are read once per
 * instance and reused for every later check.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.di.rules.check.CheckRule.SimpleMoChecker;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;

public class ExternalComponentSettingChecker implements SimpleMoChecker {

	/**
	 * Holds the ID and component type id of every component setting. It is loaded on the first
	 * checked result and never refreshed by this class.
	 */
	private MoList componentSettingsCache;


	@Override
	public FunctionalError check(ManagedObject mo, RulesContext rulesContext) {
		if(!AssetAllocationReportResultType.INSTANCE.equals(mo.getObjectType())) {
			return FunctionalError.NONE;
		}
		if(componentSettingsCache == null) {
			componentSettingsCache = rulesContext.getDb().getQueryBuilder(AssetAllocationReportComponentSettingType.INSTANCE)
					.select(AssetAllocationReportComponentSettingType.ID)
					.select(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID)
					.getQuery().executeAsMoList();
		}

		int componentId = mo.get(AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID);
		MoList componentSettingMos = componentSettingsCache.filter(new MoFieldFilter(AssetAllocationReportComponentSettingType.ID, componentId));
		// A missing setting or a non-external one adds an error to the followup and returns
		// BY_PASS for this object.
		if(componentSettingMos.isEmpty() || !TAssetAllocationComponentTypeType.isExternal(componentSettingMos.get(0))) {
			rulesContext.getFollowupHandler().addMessage(null, Message.error("msg.assetAllocation.di.externalComponentOnly"), null);
			return FunctionalError.BY_PASS;
		}else {
			return FunctionalError.NONE;
		}

	}

}
