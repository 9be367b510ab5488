/*
 * Base typology filter: reset fetches a link accessor from the source's descriptor id, field and
 * typogen type, and accept compares the linked id with a fixed typology id when the date is
 * acceptable. Subclasses only supply the details factory, the timelines and the date rule, and
 * getDetailsFilterByTypology combines those with the source's descriptor id.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFactory;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;
import com.brabetor.metamodel.segmentation.TimeLine;

import java.util.Date;
import java.util.List;

abstract class FilteredTypology implements Filter {

    private final int typologyId;
    private final FilteredTypologySource source;
    private Accessor<Integer> linkAccessor;

    FilteredTypology(int typoId, FilteredTypologySource source) {
        this.typologyId = typoId;
        this.source = source;
    }

    @Override
    public void reset(FilteredAccessor filteredAccessor) {
        // accept reads the accessor set here, so reset must come first.
        linkAccessor = filteredAccessor.get(source.getTypoDescrId(), source.getField(), source.getTypogenTypeId());
    }

    @Override
    public DetailsFilter getDetailsFilterByTypology() {
        return getDetailsFilterByTypologyFactory().create(source.getTypoDescrId(), typologyId, getTimeLines());
    }

    /**
     * When the date is not acceptable, nothing is read or reported. Otherwise every read id, null
     * included, is reported once, and a match is reported a second time as accepted. For example,
     * link 5 against typology 5 triggers both reports and returns true, while a null link triggers
     * only the first.
     */
    @Override
    public boolean accept(Date date, SegmentedInfo segmentedInfo, Integer entityId) {
        if (isAcceptable(date)) {
            final Integer id = linkAccessor.get();
            segmentedInfo.addTypologySourceAndTypologyId(entityId, source, id);

            // The int typologyId is boxed for equals, so the comparison is by value.
            final boolean isAccepted = (id != null) && id.equals(typologyId);
            if (isAccepted) {
                segmentedInfo.addAcceptedTypologySourceAndTypologyId(entityId, source, id);
            }
            return isAccepted;
        } else {
            return false;
        }
    }

    protected abstract DetailsFactory getDetailsFilterByTypologyFactory();
    protected abstract List<TimeLine> getTimeLines();

}
