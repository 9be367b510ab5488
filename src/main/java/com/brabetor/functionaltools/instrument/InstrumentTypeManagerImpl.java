/*
 * Answers classification questions about instrument type ids from a map filled once in the
 * constructor by a single select of every instrument type row. Each is* predicate with a fixed
 * code goes through isSysInstrType, which compares that code with the row's system instrument type
 * id. The set-based predicates and the visitor instead fetch the id through getSysInstrType and
 * test it against collections from TSysInstrTypeType. An id absent from the map gives false from
 * isSysInstrType, -1 from getSysInstrType and null from getHedgingAssetType.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implémentation standard du service de {@link InstrumentTypeManager}
 *
 */
public class InstrumentTypeManagerImpl implements InstrumentTypeManager {

    /**
     * Keyed by each row's ID value and written only in the constructor, so rows added to the table
     * later are not seen by this instance.
     */
    private final Map<Integer, ManagedObject> instrTypeByInstrTypeId;

    public InstrumentTypeManagerImpl(Db db) {
        this.instrTypeByInstrTypeId = new HashMap<>();

        // All rows are read in one query; if two rows share an ID, HashMap.put keeps the one that
        // comes later in the list.
        List<ManagedObject> instrTypes = db.getQueryBuilder(TInstrumentTypeType.INSTANCE).selectAll().getQuery().executeAsMoList();
        for (ManagedObject instrTypeMo : instrTypes) {
            instrTypeByInstrTypeId.put(instrTypeMo.get(TInstrumentTypeType.ID), instrTypeMo);
        }
    }

    @Override
    public boolean isBondFuture(Integer instrTypeId) {
        // Every fixed-code predicate works this way: for example isBondFuture returns true only
        // when the cached row's system type id equals 6, and false for an unknown id.
        return isSysInstrType(instrTypeId, 6);
    }

    @Override
    public boolean isIndexFuture(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 7);
    }

    @Override
    public boolean isFutureOption(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 13);
    }

    @Override
    public boolean isCDS(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 16);
    }

    @Override
    public boolean isDerivativeOffset(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 18);
    }

    @Override
    public boolean isForwardContract(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 10);
    }

    @Override
    public boolean isCurrencyFuture(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 21);
    }

    @Override
    public boolean isCurrencyOption(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 14);
    }

    @Override
    public boolean isMoneyMarketFuture(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 9);
    }

    @Override
    public boolean isCash(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 1);
    }

    @Override
    public boolean isInflationLinker(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 5);
    }

    @Override
    public boolean isBond(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 3);
    }

    @Override
    public boolean isFloatingRateBond(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 19);
    }

    @Override
    public boolean isBondExposureOffset(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 20);
    }

    @Override
    public boolean isMutualFund(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 15);
    }

    @Override
    public boolean isMBS(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 17);
    }

    @Override
    public boolean isTracker(Integer instrTypeId) {
        return isSysInstrType(instrTypeId, 22);
    }

    @Override
    public void visitSysInstrType(Integer instrTypeId, TSysInstrTypeType.TypeVisitor visitor) {
        // An unknown instrument type id reaches visitType as -1.
        TSysInstrTypeType.visitType(getSysInstrType(instrTypeId), visitor);
    }

    @Override
    public boolean isFuture(Integer instrTypeId) {
        // Unknown ids are looked up as -1, so their result depends only on whether the
        // TSysInstrTypeType set holds -1; the same holds for the next three set-based predicates.
        Integer sysInstrType = getSysInstrType(instrTypeId);
        return TSysInstrTypeType.getFutureIds().contains(sysInstrType);
    }

    @Override
    public boolean isFutureOrCDS(Integer instrTypeId) {
        Integer sysInstrType = getSysInstrType(instrTypeId);
        return TSysInstrTypeType.getFutureAndCDSIds().contains(sysInstrType);
    }

    @Override
    public boolean isZeroReturnOrCostOfCarryFuture(Integer instrTypeId) {
        Integer sysInstrType = getSysInstrType(instrTypeId);

        return TSysInstrTypeType.getZeroReturnFutureIds().contains(sysInstrType);
    }

    @Override
    public boolean isOption(Integer instrTypeId) {
        Integer sysInstrType = getSysInstrType(instrTypeId);

        return TSysInstrTypeType.getOptionIds().contains(sysInstrType);
    }

    @Override
    public boolean isInSysInstrTypes(Integer instrTypeId, Collection<Integer> sysInstrTypeIds) {
        // Same -1 rule for unknown ids; the caller must pass a non-null collection, or contains
        // throws a NullPointerException.
        return sysInstrTypeIds.contains(getSysInstrType(instrTypeId));
    }

    @Override
    public Integer getSysInstrType(Integer instrTypeId) {

        // Type d'instrument inconnu : -1
        if (!instrTypeByInstrTypeId.containsKey(instrTypeId)) {
            return -1;
        }

        ManagedObject instrTypeMo = instrTypeByInstrTypeId.get(instrTypeId);

        // Reached when the id is present but mapped to a null row, which also yields -1; a row
        // whose SYS_INSTR_TYPE_ID is null returns null rather than -1.
        if (instrTypeMo != null) {
            return instrTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID);
        }
        return -1;
    }

    /**
     * Unlike getSysInstrType there is no -1 sentinel: an absent ID gives a null row and a null
     * result.
     */
    @Override
    public Integer getHedgingAssetType(Integer instrumentTypeId) {
        ManagedObject instrTypeMo = instrTypeByInstrTypeId.get(instrumentTypeId);
        if (instrTypeMo == null) {
            return null;
        }
        return instrTypeMo.get(TInstrumentTypeType.HEDGED_ASSET_STATUS_ID);
    }

    private boolean isSysInstrType(Integer instrTypeId, int sysInstrTypeId) {
        // Type d'instrument inconnu
        if (!instrTypeByInstrTypeId.containsKey(instrTypeId)) {
            return false;
        }

        ManagedObject instrTypeMo = instrTypeByInstrTypeId.get(instrTypeId);

        Integer currentTypeId = instrTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID);
        // Boxing the expected code and calling equals avoids unboxing the stored id: a null
        // SYS_INSTR_TYPE_ID gives false, while a stored 6 compared with code 6 gives true.
        return Integer.valueOf(sysInstrTypeId).equals(currentTypeId);
    }

}
