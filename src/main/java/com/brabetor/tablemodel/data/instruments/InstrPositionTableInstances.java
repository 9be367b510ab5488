/*
 * Builds the one default column layout for the instrument-position table and registers it twice:
 * as an instance of InstrPositionTableType and as that type's static default model. It runs from
 * the postInit callback set up in InstrPositionTableType.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class InstrPositionTableInstances {

    public static void registerAllInitialInstances() {
        // Eight of the type's eleven fields become columns here, while ID, INSTRUMENT_ID and
        // HOLDING_TYPE_ID stay out of the default layout.
        TableModelInstance defaultModelInstance = new TableModelInstance(14, "Défaut", "Default");
        defaultModelInstance.add(InstrPositionTableType.INSTR_POSITION_PTF);
        defaultModelInstance.add(InstrPositionTableType.INSTR_POSITION_DATE);
        defaultModelInstance.add(InstrPositionTableType.QUANTITY);
        defaultModelInstance.add(InstrPositionTableType.VALUATION);
        defaultModelInstance.add(InstrPositionTableType.NET_VALUE);
        defaultModelInstance.add(InstrPositionTableType.NET_VALUE_PERCENT);
        defaultModelInstance.add(InstrPositionTableType.SELECTION);
        defaultModelInstance.add(InstrPositionTableType.CURRENCY_ID);

        TableModelInstanceType.addInstance(defaultModelInstance, InstrPositionTableType.INSTANCE);
        TableModelInstanceUtils.registerStaticDefaultModel(defaultModelInstance, InstrPositionTableType.INSTANCE);
    }
}
