/*
 * Builds the single column set for the GIPS portfolio returns table and registers it both as an
 * instance of GipsPortfolioReturnsTableType.INSTANCE and as that type's static default. The steps
 * match the composite default builder: construct a TableModelInstance, append column constants in
 * order, then register it twice.
 */
package com.brabetor.tablemodel.restitution.gips;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class GipsPortfolioReturnsTableInstances {

    /**
     * Creates and registers the default table model.
     */
    public static void registerAllInitialInstances() {
        // The key is 2600. The French and English names are the same as those of the composite
        // default, which uses key 30.
        final TableModelInstance defaultModel = new TableModelInstance(2600, "Défaut", "Default");

        defaultModel.add(GipsPortfolioReturnsTableType.PORTF_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.SHARE_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.SOURCE_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.BENCH_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.BEGIN_DATE);
        defaultModel.add(GipsPortfolioReturnsTableType.END_DATE);
        defaultModel.add(GipsPortfolioReturnsTableType.THEORICAL_BEGIN_DATE);
        defaultModel.add(GipsPortfolioReturnsTableType.THEORICAL_END_DATE);

        // The loaded flags, currency, frequency, returns, market values and recalculation flag
        // follow the identifier and date columns, in the order the model receives them.
        defaultModel.add(GipsPortfolioReturnsTableType.IS_BMK_LOADED);
        defaultModel.add(GipsPortfolioReturnsTableType.IS_PTF_GROSS_RETURN_LOADED);
        defaultModel.add(GipsPortfolioReturnsTableType.IS_PTF_NET_RETURN_LOADED);
        defaultModel.add(GipsPortfolioReturnsTableType.CURRENCY_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.FREQUENCY_ID);
        defaultModel.add(GipsPortfolioReturnsTableType.PORTF_PERF_NET);
        defaultModel.add(GipsPortfolioReturnsTableType.PORTF_PERF_GROSS);
        defaultModel.add(GipsPortfolioReturnsTableType.BMK_PERF);
        defaultModel.add(GipsPortfolioReturnsTableType.BEGIN_MARKET_VALUE);
        defaultModel.add(GipsPortfolioReturnsTableType.END_MARKET_VALUE);
        defaultModel.add(GipsPortfolioReturnsTableType.BEGIN_MARKET_VALUE_TOTAL);
        defaultModel.add(GipsPortfolioReturnsTableType.END_MARKET_VALUE_TOTAL);
        defaultModel.add(GipsPortfolioReturnsTableType.TO_BE_RECALCULATED);

        // Both registrations follow the last add, so the model is complete before either registry
        // receives it.
        TableModelInstanceType.addInstance(defaultModel, GipsPortfolioReturnsTableType.INSTANCE);

        TableModelInstanceUtils.registerStaticDefaultModel(defaultModel, GipsPortfolioReturnsTableType.INSTANCE);
    }
}
