/*
 * Holds an integer basis and a double coefficient that never change; only code in the same package
 * can construct it.
 */
package com.brabetor.functionaltools.annualisation;

public class AnnualisationCoefficients {

	private final Integer basis;
	private final Double coefficient;

	AnnualisationCoefficients(int basis, double coefficient) {
		this.basis = basis;
		this.coefficient = coefficient;
	}

	public Integer getBasis() {
		return basis;
	}

	public Double getCoefficient() {
		return coefficient;
	}
}
