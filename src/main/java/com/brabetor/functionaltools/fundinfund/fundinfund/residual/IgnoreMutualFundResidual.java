package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.List;

/**
 * See {@link MutualFundResidualBuilder#IGNORE} 
 */
class IgnoreMutualFundResidual implements MutualFundResidual {

	/**
	 * No residual MO.
	 */
	@Override
	public void addResidualInternalPerfMo(Integer portfId, List<ManagedObject> underlyingInternalPerfMos) {
		// nothing to do
	}

	/**
	 * No residual to compute.
	 */
	@Override
	public void computeResidualLocal(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfMos) {
		// nothing to do
	}
	
	/**
	 * No residual to compute.
	 */
	@Override
	public void computeResidualBase(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfAfterCurrencyConversionMos) {
		// nothing to do
	}
	
	/**
	 * Does not ignore Mutual Fund contribution. Do not reset Mutual fund contribution.
	 */
	@Override
	public Double computeContribImpact(ManagedObject internalPerfMo, Double previousContribValue, Type residualType) {
		// The contribution passes through unchanged, so the residual is not folded into any
		// record.
		return previousContribValue;
	}
	
	/**
	 * Residual is ignored: the previous residual is kept unchanged.
	 */
	@Override
	public Double computeResidualImpact(ManagedObject internalPerfMo, Double previousResidualValue, Type residualType) { 
		// residual should be not added and be ignored
		return  previousResidualValue;
	}
	
	/**
	 * Mutual Fund residual should be considered as any other component. No residual amount needs to be removed.
	 */
	@Override
	public void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder) {
		// Unlike the isolate mode, mutual fund records also get residual currency return and
		// contribution.
		ResidualUtils.computeResidualCurrencyReturnAndContrib(moBuilder);
	}
}
