package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;

import java.util.List;

/**
 * Mutual Fund residual: Residual computation method for internal performance mutual fund contribution record line.
 * Residual is the difference between Mutual Fund (padding) contribution and sum of underlying contributions. It represents a performance not explained by underlying securities. 
 * 
 * Manages how residual of base and local contribution have to be computed and added.
 */
abstract class AbstractMutualFundResidual implements MutualFundResidual {

	/**
	 * Both stay null until computed, and also when the residual is below the threshold, so users
	 * must accept a null residual.
	 */
	private Double residualBase;
	private Double residualLocal;
	
	/**
	 * Compute residual local contribution as the difference between the mutual fund contribution local and its underlyings.
	 * To be executed for each mif line.
	 */
	@Override
	public void computeResidualLocal(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfMos) {
		// Local residual is taken from the CONTRIB_INSTR field of the mutual fund record.
		residualLocal = ResidualUtils.computeResidual(underlyingInternalPerfMos, mutualFundInternalPerfMo, PortfolioInternalPerfType.CONTRIB_INSTR);
	}
	
	/**
	 * Compute residual base contribution as the difference between the mutual fund base contribution and its underlyings.
	 * To be executed for each mif line.
	 */
	@Override
	public void computeResidualBase(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfAfterCurrencyConversionMos) {
		// Base residual is taken from CONTRIB and uses underlyings after currency conversion.
		residualBase = ResidualUtils.computeResidual(underlyingInternalPerfAfterCurrencyConversionMos, mutualFundInternalPerfMo, PortfolioInternalPerfType.CONTRIB);
	}
	
	/**
	 * @param contribType base or local
	 * @return appropriate residual value for contribType
	 */
	protected Double getResidualFor(Type contribType) {
		switch(contribType) {
			case BASE: return residualBase;
			case LOCAL: return residualLocal;
			// Unreachable while Type has only BASE and LOCAL; a new Type value must be added here.
			default: throw new InternalError("Unexpected Residual");
		}
	}
}
