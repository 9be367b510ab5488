/*
 * Shows a portfolio as the name of the asset breakdown setting it is assigned to, or as an empty
 * string when it has no setting.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;

class PortfolioSettingStringifier implements MoStringifier {


	/**
	 * @see com.brabetor.core.mo.utils.MoStringifier#toString(com.brabetor.core.mo.ManagedObject, com.brabetor.core.mo.utils.ReadOnlyMoSet)
	 */
	@Override
	public String toString(ManagedObject ptf, ReadOnlyMoSet moSet) {
		// The setting is looked up through the read-only set passed in, not through any stored
		// state.
		ManagedObject setting = AssetBreakdownMoUtils.getTargetSetting(moSet, ptf);
		if (setting != null) {
			return setting.get(AssetBreakdownSettingType.NAME);
		} else {
			return "";
		}
	}


}
