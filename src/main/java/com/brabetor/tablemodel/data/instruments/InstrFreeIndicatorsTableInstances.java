/*
 * Registers one static default model for the free indicators table with the name and code columns,
 * completed under id 300130 with French and English labels.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class InstrFreeIndicatorsTableInstances {
    public static void registerAllInitialInstances() {
        DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(InstrFreeIndicatorsTableType.INSTANCE)
                .setStaticDefaultModel();
        modelInstanceBuilder.addColumn(InstrFreeIndicatorsTableType.NAME)
                .addColumn(InstrFreeIndicatorsTableType.CODE);
        modelInstanceBuilder.complete(300130, "Défaut", "Default");
    }
}
