/*
 * Records one execution of a treatment with its end date, elapsed time and user id, and passes
 * itself to visitTreatmentInspection.
 */
package com.brabetor.checks.entities.data;

import java.util.Date;

public class TreatmentInspectionData extends AbstractEntityInspectionData implements InspectionData {

    private final Integer treatmentId;
    private final Long execId;
    private final Date endDate;
    private final Double elapseTime;
    private final Integer userId;

    public TreatmentInspectionData(Integer treatmentId, Long execId, Date endDate, Double elapseTime, Integer userId) {
        // Sets status 1 directly. Starting from the default 2, setStatus(1) would be ignored,
        // because 1 only replaces -1.
        super(1);
        this.treatmentId = treatmentId;
        this.execId = execId;
        this.endDate = endDate;
        this.elapseTime = elapseTime;
        this.userId = userId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Double getElapseTime() {
        return elapseTime;
    }

    public Long getExecId() {
        return execId;
    }

    public Integer getTreatmentId() {
        return treatmentId;
    }

    public Integer getUserId() {
        return userId;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitTreatmentInspection(this);
    }

    /**
     * Only the execution id, null-safe, decides equality and hash, so two records with the same
     * execId are equal even if every other field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TreatmentInspectionData that = (TreatmentInspectionData) o;

        return execId != null ? execId.equals(that.execId) : that.execId == null;
    }

    @Override
    public int hashCode() {
        return execId != null ? execId.hashCode() : 0;
    }
}
