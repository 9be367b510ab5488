/*
 * Turns a list of holding records into one fund-in-fund tree state. It builds the state from the
 * loader arguments, portfolio manager and aggregate, then passes each holding through it.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;

import java.util.List;

public class HoldingDataProcessor {

    public static FundInFundTreeState aggregateHoldings(final HoldingLoaderArguments holdingLoaderArguments,
                                                        final List<ManagedObject> holdingMos, final ManagerProvider managerProvider,
                                                        final PortfolioManager portfolioManager, final HoldingsAggregate holdingsAggregate) {
        final FundInFundTreeState fundInFundTreeState = new FundInFundTreeState(holdingLoaderArguments, portfolioManager, holdingsAggregate);
        for (final ManagedObject holdingMo : holdingMos) {
            // Holdings go in list order. Every holding uses the date from the loader arguments and
            // the same false flag.
            fundInFundTreeState.processSimpleInstrument(holdingMo, managerProvider, portfolioManager, holdingLoaderArguments.getDate(), false);
        }
        return fundInFundTreeState;
    }
}
