/*
 * Resolves the underlying instrument of a future and caches each answer per instrument id. It
 * first looks in the bond future's basket composition and takes the first component flagged OMCL.
 * Without such a row, it falls back to the instrument manager's option-based lookup. One prepared
 * basket query is reused across calls by rebinding its basket id operand, so each instance holds
 * mutable query state shared by all of its calls, and that query stays open until close is called.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrBasketCompoType;
import com.brabetor.segmentation.FutureUnderInstrumentProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureManager implements FutureUnderInstrumentProvider, AutoCloseable {

    private final Db db;
    private final InstrumentTypeManager instrumentTypeManager;
    private final InstrumentManager instrumentManager;
    /**
     * Bound into the basket query's constraint; its value is rewritten before each execution to
     * select the requested basket.
     */
    private final ValueOperand basketIdOperand = new ValueOperand(InstrBasketCompoType.BASKET_ID);

    /**
     * Cache of resolved underlyings; a null result is stored too, so an instrument without an
     * underlying is resolved only once.
     */
    private final Map<Integer, Integer> underInstrIdByInstrId = new HashMap<>();

    /**
     * Created lazily on first use and kept open across calls until close releases it.
     */
    private Query basketCompoQuery;

    public FutureManager(Db db, InstrumentTypeManager instrumentTypeManager, InstrumentManager instrumentManager) {
        this.db = db;
        this.instrumentTypeManager = instrumentTypeManager;
        this.instrumentManager = instrumentManager;
    }

    @Override
    public ManagedObject findUnderInstrumentMoOfBondFuture(Integer instrId, Date date) {
        ManagedObject instrMo = instrumentManager.get(instrId);
        // Instruments that are not bond futures return null before any lookup;
        // findUnderInstrumentId itself accepts any instrument id.
        if (!instrumentTypeManager.isBondFuture(instrMo.get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return null;
        }

        Integer underInstrumentId = findUnderInstrumentId(instrId);
        if (underInstrumentId == null) {
            return null;
        }
        return instrumentManager.get(underInstrumentId);
    }

    public Integer findUnderInstrumentId(Integer instrId) {

        // Uses containsKey rather than a null check on get, so cached null answers are honoured
        // and not recomputed.
        if (underInstrIdByInstrId.containsKey(instrId)) {
            return underInstrIdByInstrId.get(instrId);
        }

        ManagedObject omclInstrMo = findUnderInstrBasketCompo(instrId);
        if (omclInstrMo == null) {
            // Reached when the instrument has no basket id or its basket has no OMCL-flagged
            // component.
            Integer underInstrId = instrumentManager.getFutureUnderInstrIdForOption(instrId, instrumentTypeManager);
            underInstrIdByInstrId.put(instrId, underInstrId);
            return underInstrId;
        } else {
            Integer underInstrId = omclInstrMo.get(InstrBasketCompoType.INSTRUMENT_ID);
            underInstrIdByInstrId.put(instrId, underInstrId);
            return underInstrId;
        }
    }

    public ManagedObject findUnderInstrBasketCompo(Integer instrId) {
        Integer basketId = instrumentManager.getBasketIdForBondFuture(instrId, instrumentTypeManager);
        if (basketId == null) {
            return null;
        }
        // The shared operand must be rebound before executing, because the query reads its value
        // at execution time.
        basketIdOperand.setValue(basketId);
        List<ManagedObject> compoMos = getOrCreateBasketQuery().executeAsMoList();
        if (compoMos.isEmpty()) {
            return null;
        }
        // If several components are flagged, the first row in query order wins.
        return compoMos.get(0);
    }

    @Override
    public void close() {
        if (basketCompoQuery != null) {
            basketCompoQuery.close();
        }
    }

    private Query getOrCreateBasketQuery() {
        if (basketCompoQuery == null) {
            // A query that is not auto-closed outlives a single execution, which is why close()
            // must release it.
            basketCompoQuery = db.getQueryBuilder(InstrBasketCompoType.INSTANCE, Constraints.and(Constraints.equal(basketIdOperand), Constraints.equal(InstrBasketCompoType.OMCL_FLAG, true)))
                    .selectAll().getNotAutoClosedQuery();
        }
        return basketCompoQuery;
    }
}
