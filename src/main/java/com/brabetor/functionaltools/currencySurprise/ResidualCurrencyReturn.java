/*
 * Computes a residual currency return from the raw currency return, the forward premium and the
 * currency surprise, all given to the constructor. Each call to compute repeats the work from
 * those three fixed values.
 */
package com.brabetor.functionaltools.currencySurprise;

import com.brabetor.core.util.DoubleUtils;

public class ResidualCurrencyReturn {

	private final Double forwardPremium;
	private final Double currencySurprise;
	private final Double currencyReturn;

	public ResidualCurrencyReturn(Double forwardPremium, Double currencySurprise, Double currencyReturn) {
		this.forwardPremium = forwardPremium;
		this.currencySurprise = currencySurprise;
		this.currencyReturn = currencyReturn;
	}

	public Double compute() {
		Double residualCurrencyReturn;
		// Without a forward premium, the raw currency return is returned unchanged and the
		// currency surprise is not used. Otherwise the premium and then the surprise are passed to
		// DoubleUtils.substract against the running result.
		if (forwardPremium == null) {
			residualCurrencyReturn = currencyReturn;
		} else {
			residualCurrencyReturn = DoubleUtils.substract(
					DoubleUtils.substract(currencyReturn, forwardPremium), currencySurprise);
		}
		return residualCurrencyReturn;
	}

}
