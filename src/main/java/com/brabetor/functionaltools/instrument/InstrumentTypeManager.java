/*
 * Declares predicates that classify a system instrument type id, one per instrument family. It
 * also declares a visitor dispatch on that id, a membership test against a collection of ids, and
 * two lookups keyed by an instrument type.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.services.StatelessService;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.util.Collection;

/**
 * Helper to test the Instrument Types, whose behaviour may be easily overridden if needed
 */
public interface InstrumentTypeManager extends StatelessService<InstrumentTypeManager> {

    boolean isBondFuture(Integer sysInstrTypeId);

    boolean isIndexFuture(Integer sysInstrTypeId);

    boolean isFutureOption(Integer sysInstrTypeId);

    boolean isCDS(Integer sysInstrTypeId);

    boolean isDerivativeOffset(Integer sysInstrTypeId);

    boolean isForwardContract(Integer sysInstrTypeId);

    boolean isCurrencyFuture(Integer sysInstrTypeId);

    boolean isCurrencyOption(Integer sysInstrTypeId);

    boolean isMoneyMarketFuture(Integer sysInstrTypeId);

    boolean isCash(Integer sysInstrTypeId);

    boolean isInflationLinker(Integer sysInstrTypeId);

    boolean isBond(Integer sysInstrTypeId);

    boolean isFloatingRateBond(Integer sysInstrTypeId);

    boolean isBondExposureOffset(Integer sysInstrTypeId);

    boolean isMutualFund(Integer sysInstrTypeId);

    boolean isMBS(Integer sysInstrTypeId);

    boolean isTracker(Integer sysInstrTypeId);

    void visitSysInstrType(Integer sysInstrTypeId, TSysInstrTypeType.TypeVisitor visitor);

    boolean isFuture(Integer sysInstrTypeId);

    boolean isFutureOrCDS(Integer sysInstrTypeId);

    boolean isZeroReturnOrCostOfCarryFuture(Integer sysInstrTypeId);

    boolean isOption(Integer sysInstrTypeId);

    boolean isInSysInstrTypes(Integer sysInstrTypeId, Collection<Integer> sysInstrTypes);

    /**
     * Unlike the predicates, this lookup and getHedgingAssetType take an instrument type rather
     * than a system instrument type id.
     */
    Integer getSysInstrType(Integer instrType);

    Integer getHedgingAssetType(Integer instrType);

}
