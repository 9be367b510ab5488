/*
 * Turns the date selection of a date-filter panel into a MoFilter over portfolio hierarchy
 * compositions. The filter is kept in one field that each visit call replaces and getFilter
 * returns. It starts as a filter that accepts everything, and visitNone restores that.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;

public class HierarchyCompositionDateFiltersVisitor implements DateFiltersVisitor
{
    private MoFilter filter = MoFilter.ALL; 

	/**
	 * Keeps compositions that began strictly before atDate and that have either no end date or an
	 * end date passing the non-strict GreaterThanFilter against atDate. A null date returns early
	 * and leaves the previous filter in place.
	 */
	public void visitAtDate(Date atDate)
    {
        if (atDate == null)
        {
            return;
        }
        filter = new AndFilter(new StrictlyLesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, atDate),
                new OrFilter(new IsNullFilter(PortfolioHierarchyCompositionType.END_DATE),
                        new GreaterThanFilter(PortfolioHierarchyCompositionType.END_DATE, atDate)));
	}

	public void visitOnAPeriod(Date fromDate, Date toDate)
    {
	    filter = createCompositionFilter(fromDate, toDate);
	}
	
	/**
	 * Keeps compositions overlapping the period. The from part accepts a begin on or after
	 * fromDate, or an earlier begin whose end is empty or strictly after fromDate; the to part
	 * needs a begin strictly before toDate. A null bound becomes MoFilter.ALL. For days 10 to 20,
	 * a row from day 5 to day 12 passes, while one ending on day 10 fails.
	 */
	public static AndFilter createCompositionFilter(Date fromDate, Date toDate)
    {
        MoFilter fromDateFilter = MoFilter.ALL;
	    if (fromDate != null)
        {
            fromDateFilter = new OrFilter(new GreaterThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, fromDate),
                    new AndFilter(new LesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, fromDate),
                            new OrFilter(new IsNullFilter(PortfolioHierarchyCompositionType.END_DATE),
                                    new StrictlyGreaterThanFilter(PortfolioHierarchyCompositionType.END_DATE, fromDate))));
        }
	    MoFilter toDateFilter = MoFilter.ALL;
	    if (toDate != null)
        {
            toDateFilter = new StrictlyLesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, toDate);
        }
        return new AndFilter(fromDateFilter, toDateFilter);
	}

	public void visitNone() 
    {
	    filter = MoFilter.ALL;
	}
	
	public MoFilter getFilter()
	{
	    return filter;
	}

}
