/*
 * Base for fund-in-fund engines that keeps the hierarchy manager for subclasses, which build it
 * through the protected constructor.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

public class FundInFundEngine {
    protected final FundInFundHierarchyManager hierarchyManager;

    protected FundInFundEngine(FundInFundHierarchyManager hierarchyManager) {
        this.hierarchyManager = hierarchyManager;
    }
}
