/*
 * Builds an MoFilter that selects records by their begin and end date fields, matching either a
 * single date or an overlapping period, in answer to the DateFiltersVisitor callbacks. Each visit
 * method replaces the stored filter, and getFilter returns whatever the last visit left, so
 * callers visit first and read afterward. The two DateField values are fixed at construction and
 * used by every filter built.
 */
package com.brabetor.client.reporting.disclosures.entityassociation;

import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;

import java.util.Date;

public class DisclosureDateFiltersVisitor implements DateFiltersVisitor {
    /**
     * Starts as MoFilter.ALL, so reading the filter before any visit selects everything.
     */
    private MoFilter filter = MoFilter.ALL;
    private final DateField beginDateField;
    private final DateField endDateField;

    public DisclosureDateFiltersVisitor(DateField beginDateField, DateField endDateField) {
        this.beginDateField = beginDateField;
        this.endDateField = endDateField;
    }

    @Override
    public void visitAtDate(Date atDate) {

        // A null date leaves the current filter as it was; it does not reset it to ALL.
        if (atDate == null) {
            return;
        }

        // the date is in the period
        // beginDate<date && (date<=endDate || endDate is null)
        filter = new AndFilter(new MoFilter[]{
                new StrictlyLesserThanFilter((Field) beginDateField, atDate),
                new OrFilter(new MoFilter[]{
                        new IsNullFilter((Field) endDateField),
                        new GreaterThanFilter((Field) endDateField, atDate)})});
    }

    @Override
    public void visitOnAPeriod(Date fromDate, Date toDate) {

        // A missing bound adds MoFilter.ALL, so with both dates null the result is an AND of two
        // ALL filters and the period narrows nothing.
        MoFilter fromDateFilter = MoFilter.ALL;
        if (fromDate != null) {
            // (beginDate>=fromDate || (beginDate<=fromDate && (endDate==null || endDate>fromDate))
            fromDateFilter = new OrFilter(new MoFilter[]{
                    new GreaterThanFilter((Field) beginDateField, fromDate),
                    new AndFilter(new MoFilter[]{
                            new LesserThanFilter((Field) beginDateField, fromDate),
                            new OrFilter(new MoFilter[]{
                                    new IsNullFilter((Field) endDateField),
                                    new StrictlyGreaterThanFilter((Field) endDateField, fromDate)})})});
        }

        MoFilter toDateFilter = MoFilter.ALL;
        if (toDate != null) {
            // beginDate<toDate
            toDateFilter = new StrictlyLesserThanFilter((Field) beginDateField, toDate);
        }

        // Both bounds must hold: a record matches when it is still open at fromDate and began
        // before toDate.
        filter = new AndFilter(new MoFilter[]{fromDateFilter, toDateFilter});
    }

    @Override
    public void visitNone() {
        filter = MoFilter.ALL;
    }

    /**
     * Returns the filter from the last visit, or the same object again if no visit has happened
     * since.
     */
    public MoFilter getFilter() {
        return filter;
    }

}
