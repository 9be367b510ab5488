/*
 * Declares a check for whether a portfolio is aggregated and a callback walk over its child
 * portfolios within a date window, plus the number of callbacks made by the latest walk.
 */
package com.brabetor.functionaltools.composition;

import java.util.Date;

public interface PortfolioCompositionProvider {
	interface CompositionFunctor {
		void runOnComposition(int childPtfId, Date compositionBeginDateIncluded, Date compositionEndDateExcluded);
	}
	
	boolean isAggregatedPortfolio(int ptfId);
	void runWithCompositionEndDateExcluded(int aggregatedPortfolioId, Date includedBeginDate, Date includedEndDate, CompositionFunctor functor);
	void run(int aggregatedPortfolioId, Date includedBeginDate, Date includedEndDate, CompositionFunctor functor);
	
	int getLastRunCount();
}
