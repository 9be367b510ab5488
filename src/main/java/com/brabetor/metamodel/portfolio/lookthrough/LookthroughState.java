/*
 * Defines what a fund-in-fund look-through walk relies on: an ancestor stack navigated with
 * startFund and leaveFund, checks on whether an underlying portfolio may be entered, weight and
 * valuation lookups, and two outcome flags. The static factory builds an inert implementation for
 * cases with no fund-in-fund look-through. That implementation always reports depth 0 and has no
 * parent or ancestors. It refuses every portfolio, discards every setter value, and varies only in
 * isAssetAllocation.
 */
package com.brabetor.metamodel.portfolio.lookthrough;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public interface LookthroughState {

    /**
     * These shared instances hold no mutable state, because startFund, leaveFund and the setters
     * do nothing. One instance can therefore serve any number of walks at once.
     */
    LookthroughState NO_FUND_IN_FUND = getLookthroughState(false);
    LookthroughState NO_FUND_IN_FUND_WITH_ASSET_ALLOCATION = getLookthroughState(true);

    int getDepth();

    Integer getParentPtfId();

    /**
     * In AbstractLookthroughState each call pushes an id that a later leaveFund must pop; the
     * inert state ignores it.
     */
    void startFund(Integer portfId);

    void leaveFund();

    /**
     * May return null: the inert state has no stack, while AbstractLookthroughState returns its
     * live one.
     */
    Stack<Integer> getAncestorPtfIds();

    boolean hasAncestor(Integer underlyingPtfId);

    boolean portfolioAllowedForFundInFund(ManagedObject underlyingPtfMo);

    LinkField getLookTroughTypeField();

    boolean isUnderlyingPortfolioAuthorized(ManagedObject underlyingPtfMo);

    void cacheAuthorizedUnderlyingPortfolio(ManagedObject portfMo, Db db);

    boolean isNotForceFullLookThrough();

    Double getFundWeightInParent(ManagedObject fundHoldingMo);

    boolean isAssetAllocation();

    Double getFundWeightSum(Integer parentPortfolioId, Integer fundPtfId);

    DoubleField getHoldingValuationField();

    boolean isNoHoldingsFound();

    void setNoHoldingsFound(boolean noHoldingsFound);

    void setLookthroughComplete(boolean lookthroughComplete);

    boolean isLookthroughComplete();

    @NotNull
    static LookthroughState getLookthroughState(boolean isAssetAllocation) {
        return new LookthroughState() {

            @Override
            public int getDepth() {
                return 0;
            }

            @Override
            public Integer getParentPtfId() {
                return null;
            }

            @Override
            public void startFund(Integer portfId) {

            }

            @Override
            public void leaveFund() {

            }

            @Override
            public Stack<Integer> getAncestorPtfIds() {
                // Null rather than an empty stack, so code reading ancestors from this state has
                // to check for null.
                return null;
            }

            @Override
            public boolean hasAncestor(Integer underlyingPtfId) {
                return false;
            }

            @Override
            public boolean portfolioAllowedForFundInFund(ManagedObject underlyingPtfMo) {
                return false;
            }

            @Override
            public LinkField getLookTroughTypeField() {
                return null;
            }

            @Override
            public boolean isUnderlyingPortfolioAuthorized(ManagedObject underlyingPtfMo) {
                return false;
            }

            @Override
            public void cacheAuthorizedUnderlyingPortfolio(ManagedObject portfMo, Db db) {

            }

            @Override
            public boolean isNotForceFullLookThrough() {
                return false;
            }

            @Override
            public Double getFundWeightInParent(ManagedObject fundHoldingMo) {
                return null;
            }

            @Override
            public boolean isAssetAllocation(){
                // Captured from the factory argument, the only value that differs between
                // instances.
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

            @Override
            public boolean isNoHoldingsFound() {
                return false;
            }

            @Override
            public void setNoHoldingsFound(boolean noHoldingsFound) {

            }

            @Override
            public boolean isLookthroughComplete() {
                return false;
            }

            @Override
            public void setLookthroughComplete(boolean lookthroughComplete) {

            }
        };
    }
}
