package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;

/**
 * Mutual Fund residual: Residual computation method for internal performance mutual fund contribution record line.
 * Residual is the difference between Mutual Fund (padding) contribution and sum of underlying contributions. It represents a performance not explained by underlying securities.
 */
public interface MutualFundResidualBuilder {

	/**
	 * Builders ignore the arguments they do not need; only ISOLATE uses the ids and managers.
	 */
	MutualFundResidual create(Integer mutualFundPortfolioId, Integer mutualFundInstrumentId, InstrumentManager instrumentManager, InstrumentTypeManager instrumentTypeManager);

	/**
	 * No residual calculation.
	 */
	MutualFundResidualBuilder NULL = (mutualFundPortfolioId, mutualFundInstrumentId, instrumentManager, instrumentTypeManager) -> MutualFundResidual.NULL;
	
	/**
	 * Smooth residual computed.
	 * Residual is represented in record by smoothing residual amount given its weight.
	 * Contribution is thus also represented through weighted residual, which is added to it.
	 */
	MutualFundResidualBuilder SMOOTH = (mutualFundPortfolioId, mutualFundInstrumentId, instrumentManager, instrumentTypeManager) -> new SmoothMutualFundResidual();
	
	/**
	 * Residual isolation.
	 * Residual is added as independent component. 
	 * Padding contribution is seen as sum of given mutual fund underlyings and its residual.
	 */
	MutualFundResidualBuilder ISOLATE = IsolateMutualFundResidual::new;
	
	/**
	 * Residual ignore.
	 * Residual is not added.
	 */
	MutualFundResidualBuilder IGNORE = (mutualFundPortfolioId, mutualFundInstrumentId, instrumentManager, instrumentTypeManager) -> new IgnoreMutualFundResidual();

}
