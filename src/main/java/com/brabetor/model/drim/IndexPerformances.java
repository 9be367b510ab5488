/*
 * Carries one performance figure of an index: a key of index id, performance date and frequency id
 * in an IndexPerformancesPK, plus a begin date, the return over the period and a nullable status.
 * of() fills it from a ManagedObject, and toManagedObject() builds one back from the same seven
 * fields. The alive flag has no field of its own; it is read from and written to statusId, where
 * null means alive and 2 means inactive. Equality and hashing use the key alone, and clone gives a
 * copy whose dates can change without touching the original.
 */
package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.index.IndexPerformancesType;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Index et sa temporalité actif ou non
 *
 */
public class IndexPerformances implements Serializable, Cloneable {

    // FIELDS
    /** identifier field */
    private IndexPerformancesPK pk; // TODO peut etre dupliquer les champs indexId, perfDate et frequencyId

    private Date beginDate;

    private Double returnOverThePeriod;

    /** nullable persistent field */
    private Integer statusId;

    // STATIC FACTORIES METHODS
    public static IndexPerformances of(ManagedObject mo) {
        // The default constructor leaves pk null, but this factory always sets it.
        final IndexPerformances dto = new IndexPerformances();

        // PK
        final IndexPerformancesPK pk = new IndexPerformancesPK();
        pk.setIndexId(mo.get(IndexPerformancesType.INDEX_ID));
        pk.setPerfDate(mo.get(IndexPerformancesType.PERF_DATE));
        pk.setFrequencyId(mo.get(IndexPerformancesType.FREQUENCY_ID));
        dto.setPk(pk);

        // Other fields
        dto.setBeginDate(mo.get(IndexPerformancesType.BEGIN_DATE));
        dto.setReturnOverThePeriod(mo.get(IndexPerformancesType.RETURN_OVER_THE_PERIOD));
        final Integer statusId = mo.get(IndexPerformancesType.STATUS_ID);
        dto.setAlive(!Objects.equals(statusId, Integer.valueOf(2)));
        dto.setStatusId(statusId);

        return dto;
    }

    // CONVERSION
    public ManagedObject toManagedObject() {
        // Requires a non-null pk; otherwise reading pk.indexId throws NullPointerException, as it
        // does for an object made with the default constructor.
        return ManagedObjectBuilder.init(IndexPerformancesType.INSTANCE)
                .set(IndexPerformancesType.INDEX_ID, pk.indexId)
                .set(IndexPerformancesType.PERF_DATE, pk.perfDate)
                .set(IndexPerformancesType.FREQUENCY_ID, pk.frequencyId)

                .set(IndexPerformancesType.BEGIN_DATE, beginDate)
                .set(IndexPerformancesType.RETURN_OVER_THE_PERIOD, returnOverThePeriod)
                .set(IndexPerformancesType.STATUS_ID, statusId)
                .getMo();
    }

    // TO STRING
    @Override
    public String toString() {
        // Shows only the return figure, or an empty string when it is null; the key and dates are
        // left out.
        return returnOverThePeriod != null ? returnOverThePeriod.toString() : "";
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares keys only, so two objects with null keys are equal, and the return, dates and
        // status are ignored.
        if (obj instanceof IndexPerformances) {
            final IndexPerformances rhs = (IndexPerformances) obj;
            return new EqualsBuilder().append(this.pk, rhs.getPk()).isEquals();
        }
        return false;
    }

    public int hashCode() {
        return new HashCodeBuilder().append(this.pk).toHashCode();
    }

    /**
     * @return Returns the returnOverThePeriod.
     */
    public Double getReturnOverThePeriod() {
        return returnOverThePeriod;
    }

    /**
     * @param returnOverThePeriod
     *            The returnOverThePeriod to set.
     */
    public void setReturnOverThePeriod(final Double returnOverThePeriod) {
        this.returnOverThePeriod = returnOverThePeriod;
    }

    /**
     * @return the pk
     */
    public IndexPerformancesPK getPk() {
        return pk;
    }

    /**
     * @param pk
     *            The pk to set.
     */
    public void setPk(final IndexPerformancesPK pk) {
        this.pk = pk;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * @return the statusId
     */
    public Integer getStatusId() {
        return statusId;
    }

    /**
     * @param statusId_
     *            the statusId to set
     */
    public void setStatusId(final Integer statusId_) {
        statusId = statusId_;
    }

    // Otherfieds
    /**
     * @return the is alive boolean
     */
    public boolean isAlive() {
        // True only when statusId is null, so a status of 2, or any other non-null code, reads as
        // not alive.
        return getStatusId() == null;
    }

    /**
     * @param alive
     *            the alive to set
     */
    public void setAlive(final boolean alive) {
        if (alive) {
            setStatusId(null);
        } else {
            // statut 2 : index inactif
            setStatusId(2);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        IndexPerformances clone = null;
        try {
            clone = (IndexPerformances) super.clone();
            if (clone.beginDate != null) {
                // Gives the copy its own Date, so changing it leaves the original untouched.
                clone.beginDate = (Date) clone.beginDate.clone();
            }
            if (clone.returnOverThePeriod != null) {
                clone.returnOverThePeriod = clone.returnOverThePeriod
                        .doubleValue();
            }
            if (clone.statusId != null) {
                clone.statusId = clone.statusId.intValue();
            }
            if (clone.pk != null) {
                // Replaces the key shared by the shallow copy with a copy of its own, so the
                // clone's key fields and date can be changed independently.
                clone.pk = (IndexPerformancesPK) clone.pk.clone();
            }
        } catch (CloneNotSupportedException e) {
            // ne dois jamais arriver puisque Clonable
        }
        return clone; // return a clone of this instance
    }

}
