/*
 * Supplies a view instrument group, a portfolio source id and an indicator type id, with NULL
 * returning InstrumentGroup.NULL and null ids.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.metamodel.source.rules.InstrumentGroup;

public interface InstrumentGroupParameters {

    /**
     * Shared stateless instance for callers that have no group parameters.
     */
    InstrumentGroupParameters NULL = new InstrumentGroupParameters() {

        @Override
        public InstrumentGroup getViewInstrumentGroup() {
            return InstrumentGroup.NULL;
        }

        @Override
        public Integer getPortfolioSourceId() {
            return null;
        }

        @Override
        public Integer getIndicatorTypeId() {
            return null;
        }
    };

    InstrumentGroup getViewInstrumentGroup();

    Integer getPortfolioSourceId();

    Integer getIndicatorTypeId();

}
