/*
 * Registers the initial, static default model for the instrument table, with name, code,
 * instrument type, currency, third party and country columns in that order. The model is then
 * completed with a numeric id and two display labels.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class ATTRInstrumentTableInstances {
    public static void registerAllInitialInstances() {
        DefaultModelInstanceBuilder modelInstanceBuilder =
                DefaultModelInstanceBuilder.create(ATTRInstrumentTableType.INSTANCE).setStaticDefaultModel();

        modelInstanceBuilder.addColumn(ATTRInstrumentTableType.NAME)
                .addColumn(ATTRInstrumentTableType.CODE)
                .addColumn(ATTRInstrumentTableType.INSTR_TYPE_ID)
                .addColumn(ATTRInstrumentTableType.CURRENCY_ID)
                .addColumn(ATTRInstrumentTableType.THIRD_PARTY_ID)
                .addColumn(ATTRInstrumentTableType.COUNTRY_ID);

        modelInstanceBuilder.complete(300129, "Défaut", "Default");
    }
}
