/*
 * Builds the one default column set of the Asset Breakdown table. It registers that set both as an
 * instance of the table type and as the type's static default model. The type's post-init callback
 * runs it.
 */
package com.brabetor.tablemodel.restitution.equity;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Registers the default table model instance of the Asset Breakdown table.
 *
 * @see AssetBreakdownTableType
 */
public class AssetBreakdownTableInstances {

	static public void registerAllInitialInstances()
	{
		TableModelInstance tableModelInstance = new TableModelInstance(9, "Défaut", "Default");

		// Thirteen fields are added in this order. The key, the link fields, the instrument codes
		// and fields such as AVERAGE_BMV_TURNOVER stay out of the default.
		tableModelInstance.add(AssetBreakdownTableType.AVERAGE_BMV);
		tableModelInstance.add(AssetBreakdownTableType.PROFIT_AND_LOSS);
		tableModelInstance.add(AssetBreakdownTableType.BMV);
		tableModelInstance.add(AssetBreakdownTableType.PURCHASE_TRANSACTION);
		tableModelInstance.add(AssetBreakdownTableType.SELL_TRANSACTION);
		tableModelInstance.add(AssetBreakdownTableType.INCOME_TRANSACTION);
		tableModelInstance.add(AssetBreakdownTableType.OTHER_TRANSACTION);
		tableModelInstance.add(AssetBreakdownTableType.TRANSFER_TRANSACTION);
		tableModelInstance.add(AssetBreakdownTableType.EMV);
		tableModelInstance.add(AssetBreakdownTableType.PTF_RETURN);
		tableModelInstance.add(AssetBreakdownTableType.BMK_RETURN);
		tableModelInstance.add(AssetBreakdownTableType.BEGIN_DATE);
		tableModelInstance.add(AssetBreakdownTableType.END_DATE);

		// The same instance object is attached to the type and then made its static default.
		TableModelInstanceType.addInstance(tableModelInstance, AssetBreakdownTableType.INSTANCE);

		TableModelInstanceUtils.registerStaticDefaultModel(tableModelInstance, AssetBreakdownTableType.INSTANCE);
	}
}
