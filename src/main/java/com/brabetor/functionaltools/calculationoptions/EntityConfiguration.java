/*
 * Groups the option sets of one entity by category; the shown implementations return null for
 * every category they do not support.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface EntityConfiguration {
	SecurityReturnsOptions getSecurityReturnsOptions();
	TotalReturnOptions getTotalReturnOptions();
	EquityOptions getEquityOptions();
	IrrOptions getIrrOptions();
	FixedIncomeOptions getFixedIncomeOptions();
	ExAnteRiskOptions getExAnteRiskOptions();
	RiskReconciliationOptions getRiskReconciliationOptions();
}
