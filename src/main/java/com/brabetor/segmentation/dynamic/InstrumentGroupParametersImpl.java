/*
 * Holds the three values given to its package-private constructor in final fields and returns each
 * unchanged, with no validation or defaults. Null arguments are stored as given, so callers may
 * get null ids just as they would from InstrumentGroupParameters.NULL.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.metamodel.source.rules.InstrumentGroup;

public class InstrumentGroupParametersImpl implements InstrumentGroupParameters {

    private final InstrumentGroup viewInstrumentGroup;
    private final Integer portfolioSourceId;
    private final Integer indicatorTypeId;

    /**
     * Package-private, so instances are created within this package; the fields cannot be
     * reassigned after construction.
     */
    InstrumentGroupParametersImpl(InstrumentGroup viewInstrumentGroup, Integer portfolioSourceId, Integer indicatorTypeId) {
        this.viewInstrumentGroup = viewInstrumentGroup;
        this.portfolioSourceId = portfolioSourceId;
        this.indicatorTypeId = indicatorTypeId;
    }

    @Override
    public InstrumentGroup getViewInstrumentGroup() {
        return viewInstrumentGroup;
    }

    @Override
    public Integer getPortfolioSourceId() {
        return portfolioSourceId;
    }

    @Override
    public Integer getIndicatorTypeId() {
        return indicatorTypeId;
    }
}
