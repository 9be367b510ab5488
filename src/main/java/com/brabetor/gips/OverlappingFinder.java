/*
 * Finds the associations linking one associated object to one portfolio whose validity period
 * overlaps a given range. The whole search runs once in the constructor through
 * getOverlappingCompositions, which combines a portfolio filter, an associated-id filter, an
 * exclusion filter and a date filter. The result is sorted by begin date and kept, so isValid and
 * getOverlappingCompositionMos only read that stored list. PortfolioAssoc supplies which fields
 * play each role.
 */
package com.brabetor.gips;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;

import java.util.Collections;
import java.util.Date;

public class OverlappingFinder {

    private final Integer associatedId;
    private final Integer portfolioId;
    private final MoList assocMos;
    private final PortfolioAssoc portfolioAssoc;
    private final MoList overlappingCompositionMos;

    /**
     * assocMoToExclude may be null; when given, any row with the same association id is left out,
     * for example the stored copy of the association being checked.
     */
    public OverlappingFinder(Integer associatedId, Integer portfolioId, ManagedObject assocMoToExclude, Date beginDate, Date endDate, MoList assocMos, PortfolioAssoc portfolioAssoc) {
        this.associatedId = associatedId;
        this.portfolioId = portfolioId;
        this.assocMos = assocMos;
        this.portfolioAssoc = portfolioAssoc;
        this.overlappingCompositionMos = getOverlappingCompositions(beginDate, endDate, assocMoToExclude);
    }

    public boolean isValid() {
        return overlappingCompositionMos.isEmpty();
    }

    public MoList getOverlappingCompositionMos() {
        return overlappingCompositionMos;
    }

    private MoList getOverlappingCompositions(Date beginDate, Date endDate, ManagedObject assocOrPortfMo) {
        MoList overlappingAssocMos = assocMos.filter(new AndFilter(new MoFieldFilter(portfolioAssoc.getPortfolioIdField(), portfolioId),
                new MoFieldFilter(portfolioAssoc.getAssociatedIdField(), associatedId),
                getAssocFilter(assocOrPortfMo),
                getDateFilter(beginDate, endDate)
        ));

        // Sorted in ascending order of the begin date field so overlaps are reported in time
        // order.
        Collections.sort(overlappingAssocMos, new MoFieldComparator(portfolioAssoc.getBeginDateField()));

        return overlappingAssocMos;
    }

    private MoFilter getAssocFilter(ManagedObject assocMoToExclude) {
        if (assocMoToExclude != null) {
            return new NotFilter(new MoFieldFilter(portfolioAssoc.getAssocIdField(), (assocMoToExclude.get(portfolioAssoc.getAssocIdField()))));
        }

        return MoFilter.ALL;
    }

    /**
     * Two periods overlap when the existing end is after the new begin, or is null, and the
     * existing begin is before the new end, or is null. For example, an existing row with no end
     * date matches any begin date. With both bounds null every row matches.
     */
    private MoFilter getDateFilter(Date beginDate, Date endDate) {
        if ((beginDate == null) && (endDate == null)) {
            return MoFilter.ALL;
        }

        OrFilter beginDateFilter = new OrFilter(new GreaterThanFilter(portfolioAssoc.getEndDateField(), beginDate),
                new IsNullFilter(portfolioAssoc.getEndDateField()));

        OrFilter endDateFilter = new OrFilter(new LesserThanFilter(portfolioAssoc.getBeginDateField(), endDate),
                new IsNullFilter(portfolioAssoc.getBeginDateField()));

        // With only one bound given, only that side is tested; the missing bound is treated as
        // open.
        if (endDate == null) {
            return beginDateFilter;
        } else if (beginDate == null) {
            return endDateFilter;
        }

        return new AndFilter(endDateFilter, beginDateFilter);
    }
}
