/*
 * Collects the distinct fields that are missing for one instrument over a date range, and passes
 * itself to visitMissingIdxw.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IdxwInspectionData extends AbstractEntityInspectionData implements SnapshotInspectionData {

    private final Date beginDate;
    private final Date endDate;
    private final Integer instrId;

    /**
     * getMissingFields returns this live list rather than a copy.
     */
    private final List<Field> missingFields = new ArrayList<>();

    public IdxwInspectionData(Date beginDate, Date endDate, Integer instrId) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.instrId = instrId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getInstrId() {
        return instrId;
    }

    /**
     * Returns early on a field already present by equals, so adding the same field twice keeps one
     * entry; the check scans the whole list.
     */
    public void addField(Field field) {
        if (missingFields.contains(field)) {
            return;
        }
        missingFields.add(field);
    }

    public List<Field> getMissingFields() {
        return missingFields;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMissingIdxw(this);
    }

    /**
     * Compares begin date, end date and instrument id. Both dates must be non-null here and in
     * hashCode, while the id may be null. The missing fields do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdxwInspectionData that = (IdxwInspectionData) o;

        if (!beginDate.equals(that.beginDate)) return false;
        if (!endDate.equals(that.endDate)) return false;
        return instrId != null ? instrId.equals(that.instrId) : that.instrId == null;

    }

    @Override
    public int hashCode() {
        int result = beginDate.hashCode();
        result = 29 * result + endDate.hashCode();
        result = 29 * result + (instrId != null ? instrId.hashCode() : 0);
        return result;
    }
}
