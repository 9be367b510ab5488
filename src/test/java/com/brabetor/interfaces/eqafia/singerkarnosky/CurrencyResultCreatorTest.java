/*
 * Builds two instruments and three attribution effect rows, runs CurrencyResultCreator over them,
 * and checks the nodes it returns for a line held in another currency than its head stock.
 * Instrument 10 (currency 1) is a head stock row in group 5. Instrument 20 (currency 2) sits under
 * head stock 10 in groups 5 and 6, with a currency effect of 0.02 in each. The test expects a
 * single node for instrument 20, and a head stock node for 10 whose currency effect is 0.02. A sum
 * over both rows would give 0.04.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CurrencyResultCreatorTest {

    /**
     * Each instrument gets release number 1; only its id and currency differ between calls.
     */
    private static ManagedObject instrument(int id, int currencyId) {
        return ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE).set(ATTRInstrumentType.ID, id).set(ATTRInstrumentType.RELEASE_NUMBER, 1)
                .set(ATTRInstrumentType.CURRENCY_ID, currencyId).getMo();
    }

    /**
     * IS_HEAD_STOCK is true exactly when headStockId is null, so a row is its own head stock only
     * when it names no parent.
     */
    private static ManagedObject result(long id, int instrId, Integer headStockId, int groupId, double currencyEffect) {
        return ManagedObjectBuilder.init(AttrPerfEffectsType.INSTANCE).set(AttrPerfEffectsType.ID, id).set(AttrPerfEffectsType.INSTRUMENT_ID, instrId)
                .set(AttrPerfEffectsType.HEAD_STOCK_ID, headStockId).set(AttrPerfEffectsType.IS_HEAD_STOCK, headStockId == null)
                .set(AttrPerfEffectsType.USER_DEFINED_GROUP_ID, groupId).set(AttrPerfEffectsType.CURRENCY_EFFECT_ABS, currencyEffect).getMo();
    }

    /**
     * A USD line appears in two groups under a EUR head stock that drives the sector: it is counted
     * once in the head stock node.
     */
    @Test
    public void lineInOtherCurrencyUnderHeadStockIsCountedOnce() {
        List<ManagedObject> mos = new ArrayList<>();
        mos.add(instrument(10, 1));
        mos.add(instrument(20, 2));
        mos.add(result(1L, 10, null, 5, 0.0));
        // Rows 2 and 3 differ only in group (5 and 6), so a creator that keeps one node per group
        // would produce two nodes for instrument 20.
        mos.add(result(2L, 20, 10, 5, 0.02));
        mos.add(result(3L, 20, 10, 6, 0.02));

        // The node rows come back through the chain initialise, create, get.
        MoList nodeMos = CurrencyResultCreator.initialise(MoSetBuilder.init().addAll(mos).getMoSet(), new EQABrinsonResultData(), true, null).create().get();

        int lines = 0;
        Double headStockEffect = null;
        for (Object nodeMo : nodeMos) {
            ManagedObject mo = (ManagedObject) nodeMo;
            // Calling equals on the constant means a node without INSTR_ID is simply skipped
            // instead of throwing.
            if (Integer.valueOf(20).equals(mo.get(BrinsonCurrencyResultType.INSTR_ID))) {
                lines++;
            }
            // Boolean.TRUE.equals treats a missing IS_HEAD_STOCK flag as false.
            if (Boolean.TRUE.equals(mo.get(BrinsonCurrencyResultType.IS_HEAD_STOCK)) && Integer.valueOf(10).equals(mo.get(BrinsonCurrencyResultType.INSTR_ID))) {
                headStockEffect = mo.get(BrinsonCurrencyResultType.CURRENCY_EFFECT);
            }
        }
        assertEquals(1, lines);
        // The tolerance of 1e-12 only absorbs floating-point noise; 0.04 would fail.
        assertEquals(0.02, headStockEffect, 1e-12);
    }
}
