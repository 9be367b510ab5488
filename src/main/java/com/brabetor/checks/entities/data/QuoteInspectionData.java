/*
 * Records the fields that are missing over a date range, with no maturity or instrument, and
 * passes itself to visitMissingQuote.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuoteInspectionData extends AbstractEntityInspectionData implements SnapshotInspectionData {
    private final Date beginDate;
    private final Date endDate;

    private final List<Field> missingFields = new ArrayList<Field>();

    public QuoteInspectionData(Date beginDate, Date endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Keeps duplicates: each call appends.
     */
    public void addField(Field field) {
        missingFields.add(field);
    }

    public List<Field> getMissingFields() {
        return missingFields;
    }

    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMissingQuote(this);
    }

    /**
     * Only the two dates decide equality and hash, and both must be non-null. Missing fields and
     * entity ids are ignored, so two records for the same range are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuoteInspectionData that = (QuoteInspectionData) o;

        if (!beginDate.equals(that.beginDate)) return false;
        return endDate.equals(that.endDate);
    }

    @Override
    public int hashCode() {
        // With two dates the hash is beginHash * 29 + endHash.
        int result = beginDate.hashCode();
        result = 29 * result + endDate.hashCode();
        return result;
    }
}
