/*
 * Read-only access to the risk reconciliation settings: data provider, missing-quote method,
 * calculation step, period and the multi-management-only flag.
 */
package com.brabetor.functionaltools.calculationoptions;

public interface RiskReconciliationOptions {

    Integer getRiskAmpereDataProvider();

    Integer getRiskAmpereMissingQuoteMethod();

    Integer getRiskAmpereCalculationStepId();

    Integer getRiskAmperePeriodId();

    Boolean isRiskAmpereMultiManagementOnly();

}
