package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.List;

/**
 * Mutual Fund residual: Residual computation method for internal performance mutual fund contribution record line.
 * Residual is the difference between Mutual Fund (padding) contribution and sum of underlying contributions. It represents a performance not explained by underlying securities.
 */
public interface MutualFundResidual {

	/**
	 * Shared no-op instance: no residual record, no adjustment, only the currency residual
	 * computation.
	 */
	MutualFundResidual NULL = new MutualFundResidual() {

		@Override
		public void addResidualInternalPerfMo(Integer portfId, List<ManagedObject> underlyingInternalPerfMos) {
			// nothing to do
		}

		@Override
		public void computeResidualLocal(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfMos) {
			// nothing to do
		}
		
		@Override
		public void computeResidualBase(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfAfterCurrencyConversionMos) {
			// nothing to do
		}

		@Override
		public Double computeContribImpact(ManagedObject internalPerfMo, Double previousContribValue, Type residualType) {
			return previousContribValue;
		}

		@Override
		public Double computeResidualImpact(ManagedObject internalPerfMo, Double previousResidualValue, Type residualType) {
			return previousResidualValue;
		}

		@Override
		public void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder) {
			ResidualUtils.computeResidualCurrencyReturnAndContrib(moBuilder);
		}
		
	};

	/**
	 * Selects which stored residual is used: BASE from CONTRIB, LOCAL from CONTRIB_INSTR.
	 */
	enum Type {
		BASE,
		LOCAL;
	}

	/**
	 * Manage eventual additions of residual MOs so that residual count is included into record count.
	 * 
	 * @param portfId current portfolio id
	 * @param underlyingInternalPerfMos underlyings and eventually residual internal perf MOs
	 */
	void addResidualInternalPerfMo(Integer portfId, List<ManagedObject> underlyingInternalPerfMos);

	/**
	 * Compute residual local contribution as the difference between the mutual fund contribution local and its underlyings.
	 * To be executed for each mif line.
	 * 
	 * @param mutualFundInternalPerfMo Mutual fund record
	 * @param underlyingInternalPerfMos underlyings
	 */
	void computeResidualLocal(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfMos);
	
	/**
	 * Compute residual base contribution as the difference between the mutual fund base contribution and its underlyings.
	 * To be executed for each mif line.
	 * 
	 * @param mutualFundInternalPerfMo Mutual fund record
	 * @param underlyingInternalPerfAfterCurrencyConversionMos underlyings after currency conversion surprises
	 */
	void computeResidualBase(ManagedObject mutualFundInternalPerfMo, List<ManagedObject> underlyingInternalPerfAfterCurrencyConversionMos);
	
	/**
	 * Base. Local contribution are treated similarly.
	 * Depending on applied residual method, either contribution has already been adjusted. Or we have to update it.
	 * 
	 * @param internalPerfMo record with contribution potentially associated to residual
	 * @param previousContribValue contribution prior to potential residual computation including this residual
	 * @param residualType compute residual in base currency or local currency
	 * @return adjusted contribution
	 */
	Double computeContribImpact(ManagedObject internalPerfMo, Double previousContribValue, Type residualType);

	/**
	 * Base. Local residual are treated similarly.
	 * Depending on applied residual method, either residual has already been adjusted. Or we have to update it.
	 * 
	 * @param internalPerfMo record with residual
	 * @param previousResidualValue residual prior adjustment (if required by method)
	 * @param residualType compute residual in base currency or local currency
	 * @return adjusted residual
	 */
	Double computeResidualImpact(ManagedObject internalPerfMo, Double previousResidualValue, Type residualType);
	
	/**
	 * Update residual currency return and residual currency contribution of the MO.
	 * 
	 * @param moBuilder MO containing residual MO
	 */
	void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder);
}
