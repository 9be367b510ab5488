/*
 * Works out the kind of underlying for a system instrument type through the visitor callbacks of
 * TSysInstrTypeType. The dispatcher calls one visit method, that method stores an UnderInstrType
 * constant in the single field, and the caller then reads the result with getUnderInstrType.
 * Floating rate bonds, inflation linkers, index futures, index options and trackers map to an
 * index. Bond futures map to a basket, and every other handled type maps to a single instrument.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.metamodel.typology.TSysInstrTypeType;

/**
 * Determines the kind of underlying ({@link UnderInstrType}) of each system
 * instrument type.
 */
public class UnderInstrVisitor implements TSysInstrTypeType.TypeVisitor
{
    /**
     * Starts as null and is overwritten by each visit, so a reused visitor reports only the last
     * type visited.
     */
    private UnderInstrType underInstrType = null;

    /**
     * Returns null if called before any visit method has run.
     */
    public UnderInstrType getUnderInstrType()
    {
        return underInstrType;
    }

    /**
     * Floating rate bond coupons follow an index, so the underlying is read through
     * UNDERL_INDEX_ID.
     */
    @Override
    public void visitFloatingRateBond() {
        underInstrType = UnderInstrType.UNDER_TYPE_INDEX;
    }

    @Override
    public void visitConvertibleBond() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitInflationLinker() {
        underInstrType = UnderInstrType.UNDER_TYPE_INDEX;
    }

    /**
     * The only case mapped to a basket; its underlying is reached through InstrBasketType.ID.
     */
    @Override
    public void visitBondFuture() {
        underInstrType = UnderInstrType.UNDER_TYPE_BASKET;
    }

    @Override
    public void visitIndexFuture() {
        underInstrType = UnderInstrType.UNDER_TYPE_INDEX;
    }

    @Override
    public void visitEquityFuture() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitMoneyMarketFuture() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitForwardContract() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitCurrencyFuture() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitEquityOption() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitIndexOption() {
        underInstrType = UnderInstrType.UNDER_TYPE_INDEX;
    }

    /**
     * An option on a future maps to a single instrument (the future itself), not to the future's
     * own underlying.
     */
    @Override
    public void visitFutureOption() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitCurrencyOption() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitTracker() {
        underInstrType = UnderInstrType.UNDER_TYPE_INDEX;
    }

    @Override
    public void visitCDS() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }

    @Override
    public void visitEquity() {
        underInstrType = UnderInstrType.UNDER_TYPE_INSTR;
    }
}
