/*
 * Names five control phases; declaration order fixes their ordinal values.
 */
package com.brabetor.treatments.repository.checks;

	public enum ControlPhase {
		DATA_AVAILABILITY, DATA_CONSISTENCY, RESULTS_RECONCILIATION, GIPS_CHECK, RISK_MULTI_FACTORS
	}
