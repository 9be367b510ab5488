/*
 * Pairs the coefficients a day count convention produced with the annualised value computed from
 * them; both fields are final and set once.
 */
package com.brabetor.functionaltools.annualisation;

public class AnnualisationResult {

	private final AnnualisationCoefficients coefficients;

	private final Double result;

	public AnnualisationResult(AnnualisationCoefficients coefficients, Double result) {
		this.coefficients = coefficients;
		this.result = result;
	}

	public AnnualisationCoefficients getCoefficients() {
		return coefficients;
	}

	public Double getResult() {
		return result;
	}

}
