/*
 * Turns a date choice, delivered through the DateFiltersVisitor callbacks, into a MoFilter over
 * portfolio compositions that getFilter returns. An at-date visit keeps compositions in force on
 * that date. A period visit keeps those that overlap the range, and visitNone resets to
 * MoFilter.ALL. The field starts as ALL, so reading it before any visit lets every composition
 * through.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Date;

public class CompositionDateFiltersVisitor implements DateFiltersVisitor {

    private MoFilter filter = MoFilter.ALL;

    @Override
    public void visitAtDate(final Date atDate) {
        // A null date leaves whatever filter an earlier visit built, rather than resetting to ALL.
        if (atDate == null) {
            return;
        }

        // Keeps compositions that began on or before the date and have no end or end strictly
        // after it.
        filter = new AndFilter(
            new LesserThanFilter(PortfolioCompositionType.BEGIN_DATE, atDate),
            new OrFilter(
                new IsNullFilter(PortfolioCompositionType.END_DATE),
                new StrictlyGreaterThanFilter(PortfolioCompositionType.END_DATE, atDate)));
    }

    @Override
    public void visitOnAPeriod(final Date fromDate, final Date toDate) {
        filter = createCompositionFilter(fromDate, toDate);
    }

    /**
     * Public and static, so other code can build the same period filter without a visitor, and a
     * null bound imposes no limit on that side. Example with 1 Jan to 31 Jan: a composition begun
     * before 1 Jan and still open passes. One begun earlier and ending exactly on 1 Jan fails the
     * strict end check.
     */
    public static AndFilter createCompositionFilter(final Date fromDate, final Date toDate) {
        MoFilter fromDateFilter = MoFilter.ALL;
        if (fromDate != null) {
            fromDateFilter = new OrFilter(
                    // the composition begins after the day
                    new GreaterThanFilter(PortfolioCompositionType.BEGIN_DATE, fromDate),
                    new AndFilter(
                            // the composition begins before
                            new LesserThanFilter(PortfolioCompositionType.BEGIN_DATE, fromDate),
                            new OrFilter(
                                    // and it continues
                                    new IsNullFilter(PortfolioCompositionType.END_DATE),
                                    // or stops after
                                    new StrictlyGreaterThanFilter(PortfolioCompositionType.END_DATE, fromDate))));
        }
        MoFilter toDateFilter = MoFilter.ALL;
        if (toDate != null) {
            // The upper bound is strict on the begin date. With toDate 31 Jan, a composition
            // starting on 31 Jan is left out.
            toDateFilter = new StrictlyLesserThanFilter(PortfolioCompositionType.BEGIN_DATE, toDate);
        }
        return new AndFilter(fromDateFilter, toDateFilter);
    }

    @Override
    public void visitNone() {
        filter = MoFilter.ALL;
    }

    public MoFilter getFilter() {
        return filter;
    }

}
