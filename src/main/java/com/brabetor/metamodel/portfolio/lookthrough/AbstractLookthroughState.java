/*
 * Tracks how far a fund-in-fund look-through walk has gone, using a stack of the portfolio ids
 * entered so far and two outcome flags. startFund pushes and leaveFund pops, so callers must pair
 * them; depth, parent and the cycle check in hasAncestor all read that one stack. Equality and
 * hash use only the concrete class and the stack contents, not the flags.
 */
package com.brabetor.metamodel.portfolio.lookthrough;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Stack;

public abstract class AbstractLookthroughState implements LookthroughState {

    /**
     * The top is the fund entered last and the size is the depth; e.g. startFund(7) then
     * startFund(12) on an empty stack give depth 2 and parent 12.
     */
    private final Stack<Integer> ancestorPtfIds;

    private boolean noHoldingsFound;
    private boolean lookthroughComplete;

    /**
     * The caller's stack is stored as given, and getAncestorPtfIds returns that same object, so
     * pushes or pops made through it change this state's depth and parent.
     */
    protected AbstractLookthroughState(Stack<Integer> ancestorPtfIds) {
        this.ancestorPtfIds = ancestorPtfIds;
    }

    @Override
    public int getDepth() {
        return ancestorPtfIds.size();
    }

    @Override
    public Stack<Integer> getAncestorPtfIds() {
        return ancestorPtfIds;
    }

    @Override
    public boolean hasAncestor(Integer underlyingPtfId) {
        return ancestorPtfIds.contains(underlyingPtfId);
    }

    @Override
    public boolean portfolioAllowedForFundInFund(ManagedObject underlyingPtfMo) {
        // A null or false value in either attribute fails the check, since Boolean.TRUE.equals
        // accepts only TRUE.
        return Boolean.TRUE.equals(underlyingPtfMo.get(PortfolioType.ATTRIB_USED))
                && Boolean.TRUE.equals(underlyingPtfMo.get(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS));
    }

    @Override
    public Integer getParentPtfId() {
        // On an empty stack lastElement throws NoSuchElementException.
        return ancestorPtfIds.lastElement();
    }

    @Override
    public void startFund(Integer portfId) {
        ancestorPtfIds.push(portfId);
    }

    @Override
    public void leaveFund() {
        // On an empty stack pop throws EmptyStackException.
        ancestorPtfIds.pop();
    }

    @Override
    public String toString() {
        return ancestorPtfIds.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AbstractLookthroughState that = (AbstractLookthroughState) o;

        return ancestorPtfIds.equals(that.ancestorPtfIds);
    }

    @Override
    public int hashCode() {
        return ancestorPtfIds.hashCode();
    }

    @Override
    public boolean isNoHoldingsFound() {
        return noHoldingsFound;
    }

    @Override
    public void setNoHoldingsFound(boolean noHoldingsFound) {
        this.noHoldingsFound = noHoldingsFound;
    }

    @Override
    public boolean isLookthroughComplete() {
        return lookthroughComplete;
    }

    @Override
    public void setLookthroughComplete(boolean lookthroughComplete) {
        this.lookthroughComplete = lookthroughComplete;
    }

}
