/*
 * Hooks for the look-through walk: one for a simple instrument's row, one to start a fund with its
 * ids and row, one to turn a fund's rows into a returned list given a residual, and one to end a
 * portfolio.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.fundinfund.fundinfund.residual.MutualFundResidual;

import java.util.List;

public interface DataProcessor {
    void processSimpleInstrument(ManagedObject dataMo);

    void startProcessFund(Integer ptfId, Integer fundPtfId, Integer instrId, ManagedObject dataMo, boolean isFirstLevel);

    List<ManagedObject> preProcessFund(Integer ptfId, List<ManagedObject> dataMos, MutualFundResidual residual);

    void endProcessFund(Integer ptfId);
}
