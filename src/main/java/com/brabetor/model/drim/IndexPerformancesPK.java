/*
 * Composite key of an IndexPerformances entry, made of index id, frequency id and performance
 * date. Equality and hashing run over those three fields, and clone copies the date. The fields
 * are package-private, which lets IndexPerformances.toManagedObject read them directly; any of
 * them may be null.
 */
package com.brabetor.model.drim;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Primary key for the IndexPerformances model entity
 */
public class IndexPerformancesPK implements Serializable, Cloneable {
    Integer indexId;

    Integer frequencyId;

    Date perfDate;

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Builds the text by reflection, listing each field of this object by name and value.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexPerformancesPK))
            return false;

        IndexPerformancesPK rhs = (IndexPerformancesPK) obj;
        // A null field matches only a null field. Any argument that is not an IndexPerformancesPK,
        // null included, is unequal.
        return new EqualsBuilder().append(this.indexId, rhs.getIndexId())
                .append(this.frequencyId, rhs.getFrequencyId()).append(this.perfDate, rhs.getPerfDate()).isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.indexId).append(this.frequencyId).append(this.perfDate).toHashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        IndexPerformancesPK clone = null;
        try {
            clone = (IndexPerformancesPK) super.clone();
            if (clone.perfDate != null) {
                // A shallow copy would share the mutable Date. Cloning it keeps a later change to
                // one key's date from altering the other key's equality or hash.
                clone.perfDate = (Date) clone.perfDate.clone();
            }
            if (clone.frequencyId != null) {
                clone.frequencyId = clone.frequencyId.intValue();
            }
            if (clone.indexId != null) {
                clone.indexId = clone.indexId.intValue();
            }
        } catch (final CloneNotSupportedException e) {
            // ne dois jamais arriver puisque Clonable
        }
        return clone; // return a clone of this instance
    }

    public Integer getIndexId() {
        return indexId;
    }

    public void setIndexId(Integer indexId) {
        this.indexId = indexId;
    }

    public Integer getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Integer frequencyId) {
        this.frequencyId = frequencyId;
    }

    public Date getPerfDate() {
        return perfDate;
    }

    public void setPerfDate(Date perfDate) {
        this.perfDate = perfDate;
    }
}
