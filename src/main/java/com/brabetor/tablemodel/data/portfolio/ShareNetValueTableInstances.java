/*
 * Builds the default column layout for the ShareNetValueTable type and registers it as that type's
 * static default model. The only caller shown is the builder's postInit callback in
 * ShareNetValueTableType, so every column constant read here has already been set.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class ShareNetValueTableInstances {

	static public void registerAllInitialInstances() {
		
		TableModelInstance defaultTableInstance = new TableModelInstance(16, "Défaut", "Default");
		// Adds eleven of the table's columns, a subset of the fields that ShareNetValueTableType
		// declares.
		defaultTableInstance.add(ShareNetValueTableType.SHNV_DATE);
		defaultTableInstance.add(ShareNetValueTableType.SHARE_NUMBER);
		defaultTableInstance.add(ShareNetValueTableType.NET_ASSET_VALUE);
		defaultTableInstance.add(ShareNetValueTableType.NAV);
		defaultTableInstance.add(ShareNetValueTableType.OST_COEF);
		defaultTableInstance.add(ShareNetValueTableType.PURCH_SHARE_AMOUNT);
		defaultTableInstance.add(ShareNetValueTableType.SUBSCR_SHARE_AMOUNT);
		defaultTableInstance.add(ShareNetValueTableType.DIVIDEND_VALUE);
		defaultTableInstance.add(ShareNetValueTableType.FEES_FIX_MANAG_AMOUNT);
		defaultTableInstance.add(ShareNetValueTableType.FEES_VAR_MANAG_AMOUNT);
		defaultTableInstance.add(ShareNetValueTableType.SOURCE_HOLDING_ID);
		// Attaches the layout to the table type before registering it as the static default; both
		// calls use the same instance and type.
		TableModelInstanceType.addInstance(defaultTableInstance, ShareNetValueTableType.INSTANCE);
		TableModelInstanceUtils.registerStaticDefaultModel(defaultTableInstance, ShareNetValueTableType.INSTANCE);
		
		
	}

}
