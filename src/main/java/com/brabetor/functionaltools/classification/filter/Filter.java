/*
 * Contract for a classification test: reset binds the filter to a filtered accessor, accept tests
 * the current entity for a date, isAcceptable tells whether a date applies at all, and
 * getDetailsFilterByTypology describes the filter for details output.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;

import java.util.Date;

public interface Filter {
    void reset(FilteredAccessor filteredAccessor);

    DetailsFilter getDetailsFilterByTypology();

    boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId);

    boolean isAcceptable(Date date);

    /**
     * Rejects every row and every date and has no details, so it works as the neutral starting
     * value of an OR chain.
     */
    Filter OR_NULL = new Filter() {
        @Override
        public void reset(FilteredAccessor filteredAccessor) {
        }

        @Override
        public DetailsFilter getDetailsFilterByTypology() {
            return null;
        }

        @Override
        public boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId) {
            return false;
        }

        @Override
        public boolean isAcceptable(Date date) {
            return false;
        }
    };

    /**
     * Accepts every row and every date and has no details, so AndFilter passes the other operand's
     * details through unchanged.
     */
    Filter AND_NULL = new Filter() {
        @Override
        public void reset(FilteredAccessor filteredAccessor) {
        }

        @Override
        public DetailsFilter getDetailsFilterByTypology() {
            return null;
        }

        @Override
        public boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId) {
            return true;
        }

        @Override
        public boolean isAcceptable(Date date) {
            return true;
        }
    };
}
