/*
 * Filter that compares a share's portfolio-share link with a fixed typology id and ignores dates.
 * reset fetches the link accessor, accept reads it, and details are produced without timelines.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFactory;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Collections;
import java.util.Date;

/**
 * simple filter accepting the entities whose portfolio share link equals the typology id.
 */
public class FUAOutsourcedFilteredTypology implements Filter {

    private final Integer typoDescrId;
    private final Integer typologyId;
    private final DetailsFactory detailsFactory;
    private Accessor<Integer> linkAccessor;

    public FUAOutsourcedFilteredTypology(Integer typoDescrId, Integer typoId, DetailsFactory detailsFactory) {
        this.typoDescrId = typoDescrId;
        this.typologyId = typoId;
        this.detailsFactory = detailsFactory;
    }

    /**
     * Requests the PORTF_SHARE_ID field under the typology descriptor, with no typogen type.
     * accept reads this accessor, so reset must run before it.
     */
    @Override
    public void reset(FilteredAccessor filteredAccessor) {
        linkAccessor = filteredAccessor.get(typoDescrId, (Field) PortfolioShareClassType.PORTF_SHARE_ID, null);
    }

    /**
     * The details carry an empty timeline list, matching a filter that is never date-bound.
     */
    @Override
    public DetailsFilter getDetailsFilterByTypology() {
        return detailsFactory.create(typoDescrId, typologyId, Collections.emptyList());
    }

    /**
     * A null link is rejected. Integer equals compares values, so link 12 matches typology 12 even
     * when they are boxed separately. Nothing is reported to segmentedInfo.
     */
    @Override
    public boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId) {
        final Integer id = linkAccessor.get();
        return id != null && id.equals(typologyId);

    }

    /**
     * Every date, including null, is acceptable.
     */
    @Override
    public boolean isAcceptable(Date date) {
        return true;
    }

}
