/*
 * Answers per-date corporate action questions from an InstrumentCorpActions source, using a
 * TaxRateManager for tax data. A dividend is the sum of ATCOR_VALUE over all dividend actions on
 * the date. The split factor is read directly from the source. The after-tax decomposition feeds
 * every dividend's decomposition rows into one shared aggregator and returns its total. Dates
 * before the after-tax starting date return null.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.TaxRateManager;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.Date;
import java.util.List;

public class CorporateActionProviderImpl implements CorporateActionProvider {
	private final InstrumentCorpActions instrumentCorpActions;
	private final TaxRateManager taxRateManager;
	
	public CorporateActionProviderImpl(InstrumentCorpActions instrumentCorpActions, TaxRateManager taxRateManager) {
		this.instrumentCorpActions = instrumentCorpActions;
		this.taxRateManager = taxRateManager;
	}
	
	@Override
	public Double getConvertedDiv(Date localDate) {
		// Starting from null means a date with no dividend actions returns null rather than zero.
		Double sum = null;
		for(ManagedObject corpActionMo : instrumentCorpActions.getDividendCorpActionMosAtDate(localDate)) {
			sum = DoubleUtils.sum(sum, corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE));
		}
		
		return sum;
	}

	@Override
	public double getSplit(Date localDate) {
		return instrumentCorpActions.getSplitCoeffAtDate(localDate);
	}
	
	@Override
	public Double getConvertedTaxDecompositionForAfterTax(Date localDate) {
		// Before the after-tax starting date no decomposition applies, so null is returned.
		if (taxRateManager.isBeforeAfterTaxStartingDate(localDate)) {
			return null;
		}
		
		List<ManagedObject> dividendCorpActionMos = instrumentCorpActions.getDividendCorpActionMosAtDate(localDate);
		// One aggregator is shared across all dividends on the date, so the result is their
		// combined tax amount.
		TaxRateManager.TaxDecompositionAggregator aggregateTaxAmountFunctor = new TaxRateManager.TaxDecompositionAggregator();
		for (ManagedObject dividendCorpActionMo : dividendCorpActionMos) {
			List<ManagedObject> decompositionMos = instrumentCorpActions.getDividendDecompositionMos(dividendCorpActionMo);
			taxRateManager.forEachTaxDecomposition(aggregateTaxAmountFunctor, localDate, decompositionMos);
		}
		
		return aggregateTaxAmountFunctor.getDecompositionsTaxAmountSum();
	}
}
