/*
 * Builds the default extended risk-number layout, instance id 1830, for KeyRatesTableType through
 * DefaultModelInstanceBuilder, flagged as the static default model. One ungrouped column comes
 * first, then four labelled groups, each opened by addGroup and closed by completeGroup. Finally,
 * complete receives the id and labels.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class KeyRatesTableInstances {

    public static void registerAllInitialInstances() {

        DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder
                .create(KeyRatesTableType.INSTANCE).setStaticDefaultModel();

        // Taken from KeyRatesType rather than KeyRatesTableType, and added outside any group.
        builder.addColumn(KeyRatesType.WORKOUT_DATE);

        // Group labels are French then English.
        builder.addGroup("Indicateurs Principaux", "Main Indicators")
                .addColumn(KeyRatesTableType.YIELD_TO_WORST)
                .addColumn(KeyRatesTableType.OAD)
                .addColumn(KeyRatesTableType.OAS)
                .addColumn(KeyRatesTableType.OAC)
                .addColumn(KeyRatesTableType.OASD)
                .addColumn(KeyRatesTableType.LOAS)
                .addColumn(KeyRatesTableType.LOAC)
                .addColumn(KeyRatesTableType.REPO_RATE)
                .completeGroup();

        builder.addGroup("Rendements", "Returns")
                .addColumn(KeyRatesTableType.DAILY_TOTAL_RETURN)
                .addColumn(KeyRatesTableType.MTD_TOTAL_RETURN)
                .addColumn(KeyRatesTableType.MTD_PRICE_RETURN)
                .addColumn(KeyRatesTableType.MORTGAGE_RATE_SPD_RETURN)
                .addColumn(KeyRatesTableType.EXCESS_PREPAY_RETURN)
                .addColumn(KeyRatesTableType.MTD_PAYDOWN_RETURN)
                .addColumn(KeyRatesTableType.INFLATION_RETURN)
                .addColumn(KeyRatesTableType.VOLATILITY_RETURN)
                .addColumn(KeyRatesTableType.EXP_COUNTRY_RETURN_PUD)
                .addColumn(KeyRatesTableType.SECT_QUAL_RETURN_PSUD)                
                .completeGroup();


        // The KRD and LKRD groups take their fields in bulk through addColumns, so their width
        // follows whatever KRD_POINTS and LKRD_POINTS hold.
        builder.addGroup("KRD", "KRD")
                .addColumns(KeyRatesTableType.KRD_POINTS)
                .completeGroup();

        builder.addGroup("LKRD", "LKRD")
                .addColumns(KeyRatesTableType.LKRD_POINTS)
                .completeGroup();

        // Called after all columns and groups are added; it is the only place the instance id and
        // labels are given.
        builder.complete(1830, "Défaut Indicateurs étendus", "Default Extended Risk Numbers");

    }
}
