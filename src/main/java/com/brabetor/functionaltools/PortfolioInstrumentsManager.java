/*
 * Caches, per id and on first request, the links between instruments and fund portfolios read from
 * the portfolio share class table. Lookups of a portfolio by instrument, and of instruments by
 * portfolio, each query by one id and store only the rows found. Instrument types checked through
 * InstrumentTypeManager decide which instruments count as mutual funds. Both
 * instrument-to-portfolio methods share one cache.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache PortfolioId/InstrumentId.
 * <p>
 * Provide instrumentId's list for a portfolioId and inverse.
 */
public class PortfolioInstrumentsManager {

    private final Db db;
    /**
     * Holds only instruments for which a row was found; misses are not stored, so they are queried
     * again.
     */
    private final Map<Integer, Integer> ptfIdByInstrId = new HashMap<>();
    /**
     * An entry exists only once a mutual-fund instrument has been found for the portfolio.
     */
    private final Map<Integer, List<Integer>> instrIdsByFundPtfId = new HashMap<>();
    private final InstrumentManager instrumentManager;
    private final InstrumentTypeManager instrumentTypeManager;

    public PortfolioInstrumentsManager(Db db, InstrumentManager instrumentManager, InstrumentTypeManager instrumentTypeManager) {
        this.db = db;
        this.instrumentManager = instrumentManager;
        this.instrumentTypeManager = instrumentTypeManager;
    }

    public Integer getUnderlyingPtf(Integer instrId) {
        if (ptfIdByInstrId.containsKey(instrId)) {
            return ptfIdByInstrId.get(instrId);
        }
        // The mutual fund check runs before the query, so a non-fund instrument returns null
        // without touching the database or the cache.
        boolean isMutualFund = isMutualFund(instrId);
        if (!isMutualFund) {
            return null;
        }
        GenericAccessorHolder<Integer> ptfAccessorHolder = new GenericAccessorHolder<>();
        try (MoStream moStream = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrId))
                .retrieve(PortfolioShareClassType.PORTF_ID, ptfAccessorHolder)
                .getQuery().executeAsStream()) {
            while (moStream.next()) {
                // With several rows, the last portfolio id read wins.
                ptfIdByInstrId.put(instrId, IntegerUtils.getInt(ptfAccessorHolder.getAccessor().get()));
            }
        }
        // Null when no row matched.
        return ptfIdByInstrId.get(instrId);
    }

    public Integer getUnderlyingPtfWithoutTestMutualFund(Integer instrId) {
        // Shares ptfIdByInstrId with getUnderlyingPtf, so an id cached here is later returned by
        // getUnderlyingPtf without its mutual fund check.
        if (ptfIdByInstrId.containsKey(instrId)) {
            return ptfIdByInstrId.get(instrId);
        }
        GenericAccessorHolder<Integer> ptfAccessorHolder = new GenericAccessorHolder<>();
        try (MoStream moStream = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrId))
                .retrieve(PortfolioShareClassType.PORTF_ID, ptfAccessorHolder)
                .getQuery().executeAsStream()) {
            while (moStream.next()) {
                ptfIdByInstrId.put(instrId, IntegerUtils.getInt(ptfAccessorHolder.getAccessor().get()));
            }
        }
        return ptfIdByInstrId.get(instrId);
    }

    public List<Integer> getUnderlyingIntrs(Integer fundPtfId) {
        if (instrIdsByFundPtfId.containsKey(fundPtfId)) {
            return instrIdsByFundPtfId.get(fundPtfId);
        }
        GenericAccessorHolder<Integer> instrAccessorHolder = new GenericAccessorHolder<>();
        try (MoStream moStream = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_ID, fundPtfId))
                .retrieve(PortfolioShareClassType.INSTRUMENT_ID, instrAccessorHolder)
                .getQuery().executeAsStream()) {
            while (moStream.next()) {
                // Rows with a null instrument id are skipped before unboxing.
                if (instrAccessorHolder.getAccessor().get() == null) {
                    continue;
                }
                int instrId = IntegerUtils.getInt(instrAccessorHolder.getAccessor().get());
                boolean isMutualFund = isMutualFund(instrId);
                if (!isMutualFund) {
                    continue;
                }
                // The list is created on the first matching instrument, so a portfolio with none
                // returns null and is queried again on the next call.
                List<Integer> instrIds = this.instrIdsByFundPtfId.computeIfAbsent(fundPtfId, x -> new ArrayList<>());
                instrIds.add(instrId);
            }
        }
        return instrIdsByFundPtfId.get(fundPtfId);
    }

    private boolean isMutualFund(Integer instrId) {
        // Reads the instrument's type id through InstrumentManager and asks InstrumentTypeManager
        // whether that type is a mutual fund.
        ManagedObject instrMo = this.instrumentManager.get(instrId);
        Integer instrTypeId = instrMo.get(ATTRInstrumentType.INSTR_TYPE_ID);
        return this.instrumentTypeManager.isMutualFund(instrTypeId);
    }
}
