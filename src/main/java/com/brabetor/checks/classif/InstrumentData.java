/*
 * Immutable holder for an instrument id, a release number, an end date and the entity the
 * instrument was found on. Equality and hash use only instrId and releaseNumber. Two records for
 * the same instrument release therefore count as duplicates in hash-based collections even when
 * their entity or date differs.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.metamodel.ObjectType;

import java.util.Date;

public class InstrumentData {
    private final Integer instrId;
    private final Integer releaseNumber;
    private final ObjectType entityType;
    private final Integer entityId;
    private final Date endDate;

    /**
     * The date argument is stored as the end date.
     */
    public InstrumentData(Integer instrId, Integer atInsReleaseNumber, Date date, ObjectType entityType, Integer entityId) {
        this.endDate = date;
        this.instrId = instrId;
        this.releaseNumber = atInsReleaseNumber;
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public Integer getReleaseNumber() {
        return releaseNumber;
    }

    public Integer getInstrId() {
        return instrId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public ObjectType getEntityType() {
        return entityType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final InstrumentData that = (InstrumentData) o;

        // Null-safe: two null ids count as equal.
        if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
        return releaseNumber != null ? releaseNumber.equals(that.releaseNumber) : that.releaseNumber == null;
    }

    @Override
    public int hashCode() {
        int result = instrId != null ? instrId.hashCode() : 0;
        // Combines the same two fields that equals compares, keeping hashCode consistent with
        // equals.
        result = 29 * result + (releaseNumber != null ? releaseNumber.hashCode() : 0);
        return result;
    }
}
