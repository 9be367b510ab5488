/*
 * Immutable value naming a changed entity: its id, the table the change came from, a start date
 * and an optional end date. The builders collect these in hash sets, so equals and hashCode decide
 * which keys count as duplicates.
 */
package com.brabetor.di.rules.check;

import java.util.Date;

public class EntityKey {
    private final Integer entityId;
    private final String change;
    private final Date date;
    private final Date endDate;

    /**
     * End date is null for keys built with this constructor.
     */
    public EntityKey(Date date, Integer entityId, String change) {
        this(date, null, entityId, change);
    }

    public EntityKey(Date date, Date endDate, Integer entityId, String change) {
        this.date = date;
        this.entityId = entityId;
        this.change = change;
        this.endDate = endDate;
    }

    public Date getDate() {
        return date;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public String getChange() {
        return change;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Compares date, end date and entity id, where two nulls are equal; the change field is not
     * part of the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EntityKey entityKey = (EntityKey) o;

        if (date != null ? !date.equals(entityKey.date) : entityKey.date != null) {
            return false;
        }
        if (endDate != null ? !endDate.equals(entityKey.endDate) : entityKey.endDate != null) {
            return false;
        }
        return entityId != null ? entityId.equals(entityKey.entityId) : entityKey.entityId == null;

    }

    /**
     * Uses entity id and date, both of which equals also compares, so equal keys get equal hash
     * codes. For example, id 7 with a null date gives 29 * 7 + 0 = 203.
     */
    @Override
    public int hashCode() {
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 29 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
