/*
 * Records the fields that are missing at one maturity over a date range, and passes itself to
 * visitMissingPoint.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointInspectionData extends AbstractEntityInspectionData implements SnapshotInspectionData {

    private final Date beginDate;
    private final Date endDate;
    private final Double maturity;

    private final List<Field> missingFields = new ArrayList<Field>();

    public PointInspectionData(Date beginDate, Date endDate, final Double maturity) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.maturity = maturity;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Double getMaturity() {
        return maturity;
    }

    /**
     * Appends without a duplicate check, so the same field can appear more than once.
     */
    public void addField(Field field) {
        missingFields.add(field);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Field> getMissingFields() {
        return missingFields;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMissingPoint(this);
    }

    /**
     * Equal when begin date, end date and maturity all match. The dates must be non-null here and
     * in hashCode, while maturity may be null. Missing fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointInspectionData that = (PointInspectionData) o;

        if (!beginDate.equals(that.beginDate)) return false;
        if (!endDate.equals(that.endDate)) return false;
        return maturity != null ? maturity.equals(that.maturity) : that.maturity == null;
    }

    @Override
    public int hashCode() {
        // Multiplies the begin date's hash by 29 and adds the end date's hash. That sum is then
        // multiplied by 29 again and the maturity's hash, or 0, is added.
        int result = beginDate.hashCode();
        result = 29 * result + endDate.hashCode();
        result = 29 * result + (maturity != null ? maturity.hashCode() : 0);
        return result;
    }
}
