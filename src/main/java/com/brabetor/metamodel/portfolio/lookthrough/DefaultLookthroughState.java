/*
 * Supplies the permissive look-through state for attribution. Every underlying portfolio is
 * authorized, nothing is cached, and full look-through is not forced. Fund weight, weight sum and
 * valuation field are all left null.
 */
package com.brabetor.metamodel.portfolio.lookthrough;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;

import java.util.Stack;

public class DefaultLookthroughState extends AbstractLookthroughState {

    /**
     * Stays false when the one-argument constructor is used; only the two-argument constructor
     * sets it.
     */
    private boolean isAssetAllocation = false;


    public DefaultLookthroughState(Stack<Integer> ancestorPtfIds) {
        super(ancestorPtfIds);
    }

    public DefaultLookthroughState(Stack<Integer> ancestorPtfIds, boolean isAssetAllocation){
        super(ancestorPtfIds);
        this.isAssetAllocation = isAssetAllocation;
    }

    @Override
    public LinkField getLookTroughTypeField() {
        // Selects the attribution look-through type field of the fund-in-fund dynamic settings
        // type.
        return FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE;
    }

    @Override
    public boolean isUnderlyingPortfolioAuthorized(ManagedObject underlyingPtfMo) {
        return true;
    }

    @Override
    public void cacheAuthorizedUnderlyingPortfolio(ManagedObject portfMo, Db db) {
    }

    @Override
    public boolean isNotForceFullLookThrough() {
        return true;
    }

    @Override
    public Double getFundWeightInParent(ManagedObject fundHoldingMo) {
        // Callers receive null rather than a weight, so they must handle a missing value;
        // getFundWeightSum behaves the same.
        return null;
    }

    @Override
    public boolean isAssetAllocation() {
        return isAssetAllocation;
    }

    @Override
    public Double getFundWeightSum(Integer parentPortfolioId, Integer fundPtfId) {
        return null;
    }

    @Override
    public DoubleField getHoldingValuationField() {
        return null;
    }
}
