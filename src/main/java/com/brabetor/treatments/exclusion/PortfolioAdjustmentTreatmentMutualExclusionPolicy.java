/*
 * Specializes the abstract exclusion policy with one fixed treatment definition id, returned by
 * getTreatmentDefId, and a matching description.
 */
package com.brabetor.treatments.exclusion;

public class PortfolioAdjustmentTreatmentMutualExclusionPolicy extends AbstractTreatmentMutualExclusionPolicy {

	private static final int PORTFOLIO_ADJUSTMENT_ID = 51;

	@Override
	public int getTreatmentDefId() {
		return PORTFOLIO_ADJUSTMENT_ID;
	}

	@Override
	public String getDescription() {
		return "This process can not be executed at the same time as any Portfolio Adjustment process";
	}
}
