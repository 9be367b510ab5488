/*
 * Identifies a cash flow by instrument id, date and flow type. Equality, hashing, ordering and
 * text output are all defined over exactly those three fields through the Commons Lang builders.
 * The fields are package-private, so CashFlow.of assigns them directly, and all three may be null.
 */
package com.brabetor.model.drim;

import com.brabetor.model.drim.typology.TFlowType;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Primary key for a cash flow
 *
 */
public class CashFlowPK implements Serializable, Comparable {
    Integer instrId;
    Date date;
    TFlowType flowType;

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Any argument that is not a CashFlowPK, null included, is unequal.
        if (!(obj instanceof CashFlowPK))
            return false;

        CashFlowPK rhs = (CashFlowPK) obj;
        return new EqualsBuilder().append(instrId, rhs.getInstrId()).append(
                this.date, rhs.getDate()).append(this.flowType, rhs.getFlowType())
                .isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder().append(instrId).append(this.date).append(
                this.flowType).toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The text has the form of the class name and identity followed by instr, date and type
        // entries in brackets.
        return new ToStringBuilder(this).append("instr", instrId).append(
                "date", this.date).append("type", this.flowType).toString();
    }

    /**
     * @return Returns the date.
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * @param date
     *            The date to set.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return Returns the flowType.
     */
    public TFlowType getFlowType() {
        return flowType;
    }

    /**
     * @param flowType
     *            The flowType to set.
     */
    public void setFlowType(TFlowType flowType) {
        this.flowType = flowType;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        CashFlowPK opk = (CashFlowPK) o;
        // Orders by instrument id, then date, then flow type. A later field decides only when
        // every earlier pair compares equal, so instrument 3 still sorts before instrument 4 even
        // when its date is later.
        return new CompareToBuilder().append(this.instrId, opk.instrId).append(
                this.date, opk.date).append(this.flowType, opk.flowType)
                .toComparison();
    }

    public Integer getInstrId() {
        return this.instrId;
    }

    public void setInstrId(Integer instrId) {
        this.instrId = instrId;
    }

}
