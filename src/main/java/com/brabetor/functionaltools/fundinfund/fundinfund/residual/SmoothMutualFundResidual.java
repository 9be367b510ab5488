package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;

import java.util.List;

/**
 * {@link MutualFundResidualBuilder#SMOOTH} 
 */
class SmoothMutualFundResidual extends AbstractMutualFundResidual implements MutualFundResidual {

	@Override
	public void addResidualInternalPerfMo(Integer portfId, List<ManagedObject> underlyingInternalPerfMos) {
		// nothing
	}

	/**
	 * Real residual is disguised in contribution.
	 * Smoothing: record contribution equal to contribution + weighted residual.
	 * 
	 * @param residualType compute residual in base currency or local currency
	 */
	@Override
	public Double computeContribImpact(ManagedObject internalPerfMo, Double previousContribValue, Type residualType) {
		// Example: weight 0.2 and residual 0.005 add 0.001 to the contribution.
		return DoubleUtils.sum(previousContribValue, computeWeightedResidual(internalPerfMo, residualType));
	}
	
	/**
	 * Residual is the previous residual plus the weighted residual.
	 * 
	 * @param residualType compute residual in base currency or local currency
	 */
	@Override
	public Double computeResidualImpact(ManagedObject internalPerfMo, Double previousResidualValue, Type residualType) {
		// nullAllowed true lets the residual stay null when both the previous value and the
		// weighted residual are missing.
		return DoubleUtils.sumOrNull(previousResidualValue, computeWeightedResidual(internalPerfMo, residualType), true);
	}
	

	@Override
	public void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder) {
		ResidualUtils.computeResidualCurrencyReturnAndContrib(moBuilder);
	}

 	/**
	 * Residual weighted by the record weight.
	 * 
	 * @param residualType compute residual in base currency or local currency
	 */
	private Double computeWeightedResidual(ManagedObject internalPerfMo, Type residualType) {
		// Every record takes its share of the one fund residual by weight, so the shares sum back
		// to the residual only if the weights sum to one.
		Double weight = internalPerfMo.get(PortfolioInternalPerfType.WEIGHT);
		Double residualValue = getResidualFor(residualType);
		
		// multiply(weight, residual)
		return DoubleUtils.multiply(weight, residualValue);
	}
}
