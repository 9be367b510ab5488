/*
 * Holds a threshold finding: a field at a maturity with two dates, a threshold and a delta. The
 * object is passed to visitThreshold.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.Date;

public class ThresholdInspectionData extends AbstractEntityInspectionData implements InspectionData {
    private final Double maturity;
    private final Date date1;
    private final Date date2;
    private final Field field;
    private final Double threshold;
    /**
     * Primitive, unlike threshold, so it can never be null.
     */
    private final double delta;

    public ThresholdInspectionData(Double maturity, Date date1, Date date2, Field field, Double threshold, double delta) {
        this.maturity = maturity;
        this.date1 = date1;
        this.date2 = date2;
        this.field = field;
        this.threshold = threshold;
        this.delta = delta;
    }

    public Double getMaturity() {
        return maturity;
    }

    public Date getDate1() {
        return date1;
    }

    public Date getDate2() {
        return date2;
    }

    public Field getField() {
        return field;
    }

    public double getDelta() {
        return delta;
    }

    public Double getThreshold() {
        return threshold;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitThreshold(this);
    }

    /**
     * Equal when date1, date2, field and maturity match. Threshold and delta are not compared, so
     * two findings that differ only in delta are equal. All four compared values must be non-null,
     * because they are dereferenced directly here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThresholdInspectionData that = (ThresholdInspectionData) o;

        if (!date1.equals(that.date1)) return false;
        if (!date2.equals(that.date2)) return false;
        if (!field.equals(that.field)) return false;
        if (!maturity.equals(that.maturity)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from maturity, then folds in date1, date2 and field, multiplying by 29 at each
        // step.
        int result = maturity.hashCode();
        result = 29 * result + date1.hashCode();
        result = 29 * result + date2.hashCode();
        result = 29 * result + field.hashCode();
        return result;
    }
}
