/*
 * Records a duplicated value found at one date and maturity. The single date serves as both the
 * begin and the end of the snapshot, and visitDuplicatedData receives the object.
 */
package com.brabetor.checks.entities.data;

import java.util.Date;

public class DuplicatedValueData extends AbstractEntityInspectionData implements SnapshotInspectionData {

    private final Date date;
    private final Double maturity;

    public DuplicatedValueData(Date date, Double maturity) {
        this.date = date;
        this.maturity = maturity;
        // The status already defaults to 2, so this call leaves a new object unchanged.
        setStatus(2);
    }

    public Date getBeginDate() {
        return date;
    }

    public Date getEndDate() {
        return date;
    }

    public Double getMaturity() {
        return maturity;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitDuplicatedData(this);
    }

    /**
     * Equality and hash use only date and maturity, each null-safe; entity ids and status play no
     * part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DuplicatedValueData that = (DuplicatedValueData) o;

        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        return maturity != null ? maturity.equals(that.maturity) : that.maturity == null;

    }

    @Override
    public int hashCode() {
        int result = date != null ? date.hashCode() : 0;
        result = 29 * result + (maturity != null ? maturity.hashCode() : 0);
        return result;
    }
}
