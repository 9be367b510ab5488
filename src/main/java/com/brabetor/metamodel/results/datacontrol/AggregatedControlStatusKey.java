/*
 * An immutable serializable key made of a date and two entity ids. Equality and hashing cover all
 * three values, so the key can be used in hash-based maps and sets.
 */
package com.brabetor.metamodel.results.datacontrol;

import java.io.Serializable;
import java.util.Date;

public class AggregatedControlStatusKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Date date;
    private final Integer mainEntityId;
    private final Integer secondEntityId;

    public AggregatedControlStatusKey(Date date, Integer mainEntityId, Integer secondEntityId) {
        // The Date reference is stored as given; mutating it after the key is placed in a hashed
        // collection changes its hash and makes the entry unreachable.
        this.date = date;
        this.mainEntityId = mainEntityId;
        this.secondEntityId = secondEntityId;
    }

    public Date getDate() {
        return date;
    }

    public Integer getMainEntityId() {
        return mainEntityId;
    }

    public Integer getSecondEntityId() {
        return secondEntityId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AggregatedControlStatusKey that = (AggregatedControlStatusKey) o;

        // Every field must be non-null, because equals and hashCode call methods on the fields
        // directly and a null one throws NullPointerException.
        if (!date.equals(that.date)) return false;
        if (!mainEntityId.equals(that.mainEntityId)) return false;
        return secondEntityId.equals(that.secondEntityId);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over date, main id and second id, so keys that are
        // equal get equal hashes.
        int result = date.hashCode();
        result = 31 * result + mainEntityId.hashCode();
        result = 31 * result + secondEntityId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AggregatedControlStatusKey{" +
                "date=" + date +
                ", mainEntityId=" + mainEntityId +
                ", secondEntityId=" + secondEntityId +
                '}';
    }
}
