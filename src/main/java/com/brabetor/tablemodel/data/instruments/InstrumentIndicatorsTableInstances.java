/*
 * Builds the default indicator column layout, instance id 1810, and registers it both as an
 * instance of InstrumentIndicatorsTableType and as that type's static default model. It runs from
 * the postInit callback of InstrumentIndicatorsTableType, after all of that type's fields are
 * assigned.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class InstrumentIndicatorsTableInstances {

    public static void registerAllInitialInstances() {
        TableModelInstance defaultModelInstances = new TableModelInstance(1810,
                "Défaut Instruments Indicateurs", "Default Risk Numbers");
        // Sixteen indicator columns are added in an order that differs from the field
        // declarations. ID and EPSILON exist on the table type but are left out of this layout.
        defaultModelInstances.add(InstrumentIndicatorsTableType.VALUATION_MODE);
        defaultModelInstances.add(InstrumentIndicatorsTableType.YIELD_TO_MATURITY);
        defaultModelInstances.add(InstrumentIndicatorsTableType.MC_DURATION);
        defaultModelInstances.add(InstrumentIndicatorsTableType.MODIF_DURATION);
        defaultModelInstances.add(InstrumentIndicatorsTableType.CONVEXITY);
        defaultModelInstances.add(InstrumentIndicatorsTableType.SPREAD);
        defaultModelInstances.add(InstrumentIndicatorsTableType.SPREAD_ROLL);
        defaultModelInstances.add(InstrumentIndicatorsTableType.SPREAD_MODIF_DURATION);
        defaultModelInstances.add(InstrumentIndicatorsTableType.MATURITY);
        defaultModelInstances.add(InstrumentIndicatorsTableType.BASIS_POINT_VALUE);
        defaultModelInstances.add(InstrumentIndicatorsTableType.DELTA);
        defaultModelInstances.add(InstrumentIndicatorsTableType.GAMMA);
        defaultModelInstances.add(InstrumentIndicatorsTableType.VEGA);
        defaultModelInstances.add(InstrumentIndicatorsTableType.THETA);
        defaultModelInstances.add(InstrumentIndicatorsTableType.RHO);
        defaultModelInstances.add(InstrumentIndicatorsTableType.PER);

        // The same object goes to both registrations, so one layout is both a listed instance and
        // the default.
        TableModelInstanceType.addInstance(defaultModelInstances, InstrumentIndicatorsTableType.INSTANCE);
        TableModelInstanceUtils.registerStaticDefaultModel(defaultModelInstances,
                InstrumentIndicatorsTableType.INSTANCE);
    }
}
