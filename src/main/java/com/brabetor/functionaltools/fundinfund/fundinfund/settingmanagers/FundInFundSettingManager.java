package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

import java.util.Date;
import java.util.Stack;

/**
 * This interface can be implemented to change the default settings (criteria) that decide whether a fund is replaced.
 */
public interface FundInFundSettingManager {

    /**
     * Defines the criteria for replacing a fund or not.
     *
     *
     * @param fundInstrumentId     the instrument that will be replaced
     * @param instrumentDate       the date of the instrument
     * @param underlyingPortfolioMo the portfolio of the fund
     * @param lookthroughState       the portfolios above in the lookthrough.
     * @param masterPortfId        the portfId of the master portfolio (the one with granularity = LOOKTHROUGH)
     * @param fundHoldingMo        the holding of the fund in the portfolio (can be null)
     * @return true if the fund shall be replaced, false otherwise
     */
    boolean isReplacementAllowed(Integer fundInstrumentId, Date instrumentDate, ManagedObject underlyingPortfolioMo,
                                 LookthroughState lookthroughState, Integer masterPortfId, ManagedObject fundHoldingMo,
                                 InstrumentGroup instrumentGroup);

    /**
     * Defines criteria to decide whether deeper future lookthrough is performed.
     * <br> By default would not let lookthrough.
     *
     * @param instrId        the instrument that will be replaced
     * @param instrumentDate the date of the instrument
     * @param instrTypeId    the type of the future
     * @param lookthroughState the portfolios above in the lookthrough.
     * @param masterPtfId        the portfId of the master portfolio (the one with granularity = LOOKTHROUGH)
     * @return true if the underlying shall be performed, false otherwise
     */
    default boolean isFutureSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                 LookthroughState lookthroughState, Integer masterPtfId) {
        // Implementations that do not override this never look through futures.
        return false;
    }

    /**
     * Defines criteria to decide whether deeper tracker lookthrough is performed.
     * <br> By default would not let lookthrough.
     *
     * @param instrId        the instrument that will be replaced
     * @param instrumentDate the date of the instrument
     * @param instrTypeId    the type of the tracker
     * @param lookthroughState the portfolios above in the lookthrough.
     * @param masterPtfId        the portfId of the master portfolio (the one with granularity = LOOKTHROUGH)
     * @return true if the underlying shall be performed, false otherwise
     */
    default boolean isTrackerSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                  LookthroughState lookthroughState, Integer masterPtfId) {
        return false;
    }

    /**
     * Return the algorithm to determine closest date.
     *
     * @param underlyingPtfId the portfolio of the fund
     * @return SearchDateAlgo containing the algorithm type and its parameter
     */
    TDateSearchAlgorithmType.SearchDateAlgo getDateAlgorithm(Integer underlyingPtfId, Stack<Integer> ancestorPtfIds);

    /**
     * Defines the criteria for replacing a fund or not.
     *
     * @param fundInstrumentId     the instrument that will be replaced
     * @param instrumentDate       the date of the instrument
     * @param underlyingPortfolioMo the portfolio of the fund
     * @param ancestorPtfIds       the portfolios above in the tree.
     * @param masterPortfId        the portfId of the master portfolio (the one with granularity = LOOKTHROUGH)
     * @return true if the fund shall be replaced, false otherwise
     */
    default boolean isReplacementAllowed(Integer fundInstrumentId, Date instrumentDate, ManagedObject underlyingPortfolioMo,
                                         Stack<Integer> ancestorPtfIds, Integer masterPortfId) {
        // Legacy overload: ancestor ids are wrapped in a default lookthrough state, with no
        // holding and the null instrument group.
        return isReplacementAllowed(fundInstrumentId, instrumentDate, underlyingPortfolioMo,
                new DefaultLookthroughState(ancestorPtfIds), masterPortfId, null, InstrumentGroup.NULL);
    }

    /**
     * Defines criteria to decide whether deeper future lookthrough is performed.
     * <br> By default would not let lookthrough.
     *
     * @param instrId        the instrument that will be replaced
     * @param instrumentDate the date of the instrument
     * @param instrTypeId    the type of the future
     * @param ancestorPtfIds the portfolios above in the lookthrough.
     * @param masterPtfId        the portfId of the master portfolio (the one with granularity = LOOKTHROUGH)
     * @return true if the underlying shall be performed, false otherwise
     */
    default boolean isFutureSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                 Stack<Integer> ancestorPtfIds, Integer masterPtfId) {
        // Bridges the stack-based overload to the lookthrough-state overload, which the
        // implementation decides.
        return isFutureSplitAnalysisAllowed(instrId, instrumentDate, instrTypeId, new DefaultLookthroughState(ancestorPtfIds), masterPtfId);
    }

    default boolean isTrackerSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                  Stack<Integer> ancestorPtfIds, Integer masterPtfId) {
        return isTrackerSplitAnalysisAllowed(instrId, instrumentDate, instrTypeId, new DefaultLookthroughState(ancestorPtfIds), masterPtfId);
    }

    /**
     * Applies user defined exceptions to an instrument.
     */
    default ManagedObject getOverridenInstrument(ManagedObject attrInstrumentMo, Date instrumentDate, Integer masterPortfolioId,
                                                 MoList instrumentExceptionMos) {
        // Null by default; callers relying on an overridden instrument need an implementation that
        // overrides this.
        return null;
    }

    /**
     * Applies user defined exceptions that cannot be stored in the attrInstrumentMo to an instrument.
     */
    default MoList getOverridenInstrumentTypogenMos(Integer masterPortfId, Date instrumentDate,
                                                    ManagedObject attrInstrumentMo, MoList instrumentExceptionMos) {
        // Null by default rather than an empty list, so callers must handle null.
        return null;
    }
}
