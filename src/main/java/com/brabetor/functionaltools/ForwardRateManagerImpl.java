/*
 * Loads every forward contract and currency id pair once, at construction, into two maps, one per
 * direction, so later lookups never query the database. A null argument to any lookup returns null
 * or false before the maps are read.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.rate.AttxForwardRatesType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardRateManagerImpl implements ForwardRateManager {

    /**
     * Placeholder instrument id; rows that carry it are skipped when loading.
     */
    private static final Integer DEFAULT_INSTRUMENT_ID = -1;
    private final Map<Integer, Integer> instrIdByCurrencyId = new HashMap<>();
    private final Map<Integer, Integer> currencyIdByInstrId = new HashMap<>();

    public ForwardRateManagerImpl(Db db) {

        List<ManagedObject> forwards = db.getQueryBuilder(AttxForwardRatesType.INSTANCE)
                .select(AttxForwardRatesType.FORWARD_CONTRACT_ID)
                .select(AttxForwardRatesType.CURRENCY_ID)
                .getQuery()
                .executeAsMoList();

        for (ManagedObject forward : forwards) {
            Integer instrId = forward.get(AttxForwardRatesType.FORWARD_CONTRACT_ID);
            if (DEFAULT_INSTRUMENT_ID.equals(instrId)) {
                continue;
            }
            Integer currencyId = forward.get(AttxForwardRatesType.CURRENCY_ID);
            // Currency to instrument is last write wins: if two contracts share a currency, the
            // later row in query order silently replaces the earlier one.
            instrIdByCurrencyId.put(currencyId, instrId);
            // An instrument id seen twice aborts construction, so each forward contract maps to
            // exactly one currency.
            if (currencyIdByInstrId.containsKey(instrId)) {
                throw new InvalidDataException(Message.error("msg.forwardRateConfigError").set("INSTR_ID", instrId));
            }
            currencyIdByInstrId.put(instrId, currencyId);
        }
    }

    @Override
    public Integer getForwardCurrencyId(Integer forwardInstrId) {
        if (forwardInstrId == null) {
            return null;
        }
        return currencyIdByInstrId.get(forwardInstrId);
    }

    @Override
    public Integer getForwardInstrumentId(Integer forwardCurrencyId) {
        if (forwardCurrencyId == null) {
            return null;
        }
        return instrIdByCurrencyId.get(forwardCurrencyId);
    }

    @Override
    public boolean isForwardContract(Integer instrId) {
        if (instrId == null) {
            return false;
        }
        // An instrument counts as a forward contract only if it appeared in a loaded row other
        // than the placeholder.
        return currencyIdByInstrId.containsKey(instrId);
    }
}
