/*
 * Builds the default column set of the multi-portfolio equity table and registers it under
 * MultiPtfEquityTableType.INSTANCE, reading that type's static fields. It runs from the callback
 * that MultiPtfEquityTableType passes to builder.postInit.
 */
package com.brabetor.tablemodel.restitution.equity;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class MultiPtfEquityTableInstances {

    public static void registerAllInitialInstances(){
        // Built with the number 3 and a French and an English label. Of the type's 40 registered
        // columns, 17 are added below; PTF_INTERACTION and every column from CLASSIF_COB_ID onward
        // are left out.
        TableModelInstance defaultInstance = new TableModelInstance(3, "D\u00e9faut", "Default");
        defaultInstance.add(MultiPtfEquityTableType.BEGIN_DATE);
        defaultInstance.add(MultiPtfEquityTableType.END_DATE);
        defaultInstance.add(MultiPtfEquityTableType.PORTFOLIO_NAME);
        defaultInstance.add(MultiPtfEquityTableType.UD_GROUP_ID);
        defaultInstance.add(MultiPtfEquityTableType.GROSS_PTF_PERF);
        defaultInstance.add(MultiPtfEquityTableType.BMK_PERF);
        defaultInstance.add(MultiPtfEquityTableType.PTF_TOTAL_RETURN);
        defaultInstance.add(MultiPtfEquityTableType.BMK_TOTAL_RETURN);
        defaultInstance.add(MultiPtfEquityTableType.MANAGEMENT_FEES);
        defaultInstance.add(MultiPtfEquityTableType.PTF_ALLOCATION_EFFECT);
        defaultInstance.add(MultiPtfEquityTableType.EXCESS_RETURN);
        defaultInstance.add(MultiPtfEquityTableType.PTF_ASSET_ALLOCATION);
        defaultInstance.add(MultiPtfEquityTableType.PTF_STOCK_PICKING);
        defaultInstance.add(MultiPtfEquityTableType.PTF_CURRENCY_EFFECT);

        defaultInstance.add(MultiPtfEquityTableType.CURRENCY_ID);
        defaultInstance.add(MultiPtfEquityTableType.PORTF_CONFIG_ID);
        defaultInstance.add(MultiPtfEquityTableType.FREQUENCY_ID);

        // The same instance and object type go to both registries: first as one of the type's
        // instances, then as its static default model.
        TableModelInstanceType.addInstance(defaultInstance, MultiPtfEquityTableType.INSTANCE);
        TableModelInstanceUtils.registerStaticDefaultModel(defaultInstance, MultiPtfEquityTableType.INSTANCE);
    }
}
