/*
 * Getters for ex-ante risk settings: VaR horizon and confidence level, return series type, and two
 * matrix setups, each with its own provider, missing-quote handling, calculation step and period.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface ExAnteRiskOptions {

	Integer getRiskVarHorizon();

	Integer getRiskVarConfidenceLevel();

	Integer getRiskPopulationSerie();

	boolean isRiskLogarithmicReturnSerie();

	/** At least one return is logarithmic. */
	Integer getRiskLogarithmicReturnSerie();

	/** GTI first Matrix Settings */
	Integer getRiskDataProvider();
	/**
	 * These settings belong to the first matrix group, which starts at getRiskDataProvider.
	 */
	Integer getRiskMissingQuoteMethod();
	Integer getRiskCalculationStepId();
	Integer getRiskPeriodId();

	boolean isMatrixLoaded();
	boolean isMatrixStored();
	Integer getRiskMatrixSearchLag();

	/** GTI Second Multifactor Matrix */
	Integer getRiskMultiFactorDataProvider();
	/**
	 * These belong to the multifactor group, which adds spread, segment, consistency threshold and
	 * paydown settings to the usual provider, step and period.
	 */
	Integer getRiskMultiFactorMissingQuoteMethod();
	Integer getRiskMultiFactorCalculationStepId();
	Integer getRiskMultiFactorPeriodId();
	Integer getRiskMultiFactorSpecificSpreadId();
	Integer getRiskMultiFactorSpecificSegmentId();
	Double getRiskMultiFactorConsistencyThreshold();
	Integer getRiskMultiFactorMbsPaydown();
	boolean isPaydownComputed();
}
