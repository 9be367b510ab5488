package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.currencySurprise.ResidualCurrencyReturn;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;

import java.util.List;

/**
 * Utils class for residual computation.
 */
class ResidualUtils {

	/**
	 * Residuals with absolute value below 1E-6 count as rounding noise and are reported as null.
	 */
	private static final double RESIDUAL_THRESHOLD = 1E-6;

	/**
	 * Compute residual local or base contribution as the difference between the mutual fund contribution and its underlyings.
	 * To be executed for each mif line.
	 * 
	 * @param instrumentInMutualFundPerfMos - internal perfs of instruments in mutual fund; summed
	 * @param mutualFundInternalPerfMo - mutual fund record the underlying sum is subtracted from
	 * @param contribField - mutual fund contribution field
	 * @return computed residual, null when below threshold
	 */
	static Double computeResidual(List<ManagedObject> instrumentInMutualFundPerfMos, ManagedObject mutualFundInternalPerfMo, DoubleField contribField) {

		Double underlyingContribution = 0D;

		for (ManagedObject instrumentInMutualFund : instrumentInMutualFundPerfMos) {
			// Each underlying contribution is scaled by the fund's weight. Example: weight 0.5,
			// underlyings 0.02 and 0.04 give 0.03.
			underlyingContribution = DoubleUtils.sum(underlyingContribution, //
					DoubleUtils.multiply(mutualFundInternalPerfMo.get(PortfolioInternalPerfType.WEIGHT), instrumentInMutualFund.get(contribField))); // mutual fund weight times underlying contribution
		}

		// sum of underlying base contributions does not match portfolio base contribution => add a differential component.
		Double residual =  DoubleUtils.substract(mutualFundInternalPerfMo.get(contribField), underlyingContribution);
		// Assumes substract returns a non-null value; a null result would fail on unboxing here.
		if (Math.abs(residual) < RESIDUAL_THRESHOLD) {
			return null;
		}

		return residual;
	}

	/**
	 * Sets residual currency return from forward premium, currency surprise and currency return, and its weighted contribution.
	 */
	static void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder) {
		Double forwardPremium = moBuilder.getMo().get(PortfolioInternalPerfType.FORWARD_PREMIUM);
		Double currencySurprise = moBuilder.getMo().get(PortfolioInternalPerfType.CURRENCY_SURPRISE);
		Double currencyReturn = moBuilder.getMo().get(PortfolioInternalPerfType.PERF_CURRENCY);
		Double weight = moBuilder.getMo().get(PortfolioInternalPerfType.WEIGHT);
		
		Double residualCurrencyReturn = new ResidualCurrencyReturn(forwardPremium, currencySurprise, currencyReturn).compute();
		moBuilder.set(PortfolioInternalPerfType.RESIDUAL_CURRENCY_RETURN, residualCurrencyReturn);
		// The contribution is the residual currency return scaled by the record weight.
		moBuilder.set(PortfolioInternalPerfType.RESIDUAL_CURRENCY_CONTRIB, DoubleUtils.multiply(residualCurrencyReturn, weight));
	}

}
