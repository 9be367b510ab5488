/*
 * Combines two filters with logical AND for row acceptance and date applicability, merges their
 * details filters, and resets both with the same accessor.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;

import java.util.Date;

public class AndFilter implements Filter {

    private final Filter arg1;
    private final Filter arg2;

    public AndFilter(Filter arg1, Filter arg2) {
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void reset(FilteredAccessor filteredAccessor) {
        arg1.reset(filteredAccessor);
        arg2.reset(filteredAccessor);
    }

    /**
     * A null details filter on one side yields the other side's filter, and the two are merged
     * with addAnd only when both exist. Two AND_NULL operands therefore give null.
     */
    @Override
    public DetailsFilter getDetailsFilterByTypology() {
        DetailsFilter detailsFilter1 = arg1.getDetailsFilterByTypology();
        DetailsFilter detailsFilter2 = arg2.getDetailsFilterByTypology();
        if (detailsFilter1 == null) {
            return detailsFilter2;
        }
        if (detailsFilter2 == null) {
            return detailsFilter1;
        }
        return detailsFilter1.addAnd(detailsFilter2);
    }

    /**
     * Short-circuits: when arg1 rejects, arg2 is not evaluated and so reports nothing to
     * segmentedInfo.
     */
    @Override
    public boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId) {
        return arg1.accept(date, segmentedInfo, entityId) && arg2.accept(date, segmentedInfo, entityId);
    }

    @Override
    public boolean isAcceptable(Date date) {
        return arg1.isAcceptable(date) && arg2.isAcceptable(date);
    }
}
