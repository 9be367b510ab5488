/*
 * Answers yes to every question a fund-in-fund lookthrough asks, whatever the arguments: each fund
 * may be replaced, and every future and tracker may be split. The date search always uses the
 * MO_ZERO_DAY algorithm with parameter 0. User-defined exceptions are never applied: the
 * instrument comes back unchanged and no extra typogen links are added. The class holds no state,
 * so any instance gives the same answers.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

import java.util.Date;
import java.util.Stack;

/**
 * Implementation that always replaces funds.
 */
class FundInFundAlwaysActivateSettingManager implements FundInFundSettingManager {

    /**
     * Builds a new instance on each call; with no fields, instances are interchangeable.
     */
    public static FundInFundAlwaysActivateSettingManager initialise() {
        return new FundInFundAlwaysActivateSettingManager();
    }

    @Override
    public boolean isReplacementAllowed(Integer fundInstrumentId,
                                        Date instrumentDate,
                                        ManagedObject underlyingPtfMo,
                                        LookthroughState lookthroughState,
                                        Integer masterPortfId,
                                        ManagedObject fundHoldingMo,
                                        InstrumentGroup instrumentGroup) {
        return true;
    }

    @Override
    public TDateSearchAlgorithmType.SearchDateAlgo getDateAlgorithm(Integer underlyingPtfId, Stack<Integer> ancestorPtfIds) {
        // The portfolio and its ancestors are ignored, so every fund gets the same MO_ZERO_DAY
        // search with a parameter of 0.
        return TDateSearchAlgorithmType.getSearchDateAlgo(TDateSearchAlgorithmType.MO_ZERO_DAY.getId(), 0);
    }

    @Override
    public boolean isFutureSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                LookthroughState lookthroughState, Integer masterPtfId) {
        return true;
    }

    @Override
    public boolean isTrackerSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                 LookthroughState lookthroughState, Integer masterPtfId) {
        return true;
    }

    @Override
    public ManagedObject getOverridenInstrument(ManagedObject attrInstrumentMo, Date instrumentDate, Integer masterPortfolioId,
                                                MoList instrumentExceptionMos) {
        // Returns the same object it was given, so the exceptions in instrumentExceptionMos have
        // no effect here.
        return attrInstrumentMo;
    }

    @Override
    public MoList getOverridenInstrumentTypogenMos(Integer masterPortfId, Date instrumentDate,
                                                   ManagedObject attrInstrumentMo, MoList instrumentExceptionMos) {
        // Returns an empty list rather than the interface default of null, so callers can iterate
        // the result without a null check.
        return MoList.empty();
    }

}
