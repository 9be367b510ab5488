/*
 * Serializable value object describing a portfolio by name and code, a from-to date range and a
 * reference slot id. Its fields can be replaced through setters, and hashCode maps null fields to
 * zero.
 */
package com.brabetor.interfaces.composites.checks;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Changing a field through a setter changes equality and hash, so an instance should not be
 * altered while it is held in a hash-based collection.
 */
public class CompositeWithoutBenchmarkResult implements Serializable {
    private String portfolioName;
    private String portfolioCode;
    private Date fromDate;
    private Date toDate;
    private Integer referenceSlotId;

    public CompositeWithoutBenchmarkResult(final String portfolioName, final String portfolioCode, final Date fromDate, final Date toDate, final Integer referenceSlotId) {
        this.portfolioName = portfolioName;
        this.portfolioCode = portfolioCode;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.referenceSlotId = referenceSlotId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public void setPortfolioName(final String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public String getPortfolioCode() {
        return portfolioCode;
    }

    public void setPortfolioCode(final String portfolioCode) {
        this.portfolioCode = portfolioCode;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(final Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(final Date toDate) {
        this.toDate = toDate;
    }

    public Integer getReferenceSlotId() {
        return referenceSlotId;
    }

    public void setReferenceSlotId(final Integer referenceSlotId) {
        this.referenceSlotId = referenceSlotId;
    }

    /**
     * Lists every field for logging; dates print in the default Date format.
     */
    @Override
    public String toString() {
        return "CompositeWithoutBenchmarkResult{" +
                "portfolioName='" + portfolioName + '\'' +
                ", portfolioCode='" + portfolioCode + '\'' +
                ", fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", referenceSlotId=" + referenceSlotId +
                '}';
    }

    /**
     * Equal only to another instance whose five fields all match, compared through the utility
     * equals helpers.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof CompositeWithoutBenchmarkResult) {
            return StringUtils.equals(this.portfolioName, ((CompositeWithoutBenchmarkResult) obj).portfolioName) &&
                    StringUtils.equals(this.portfolioCode, ((CompositeWithoutBenchmarkResult) obj).portfolioCode) &&
                    DateUtils.equals(this.fromDate, ((CompositeWithoutBenchmarkResult) obj).fromDate) &&
                    DateUtils.equals(this.toDate, ((CompositeWithoutBenchmarkResult) obj).toDate) &&
                    IntegerUtils.equals(this.referenceSlotId, ((CompositeWithoutBenchmarkResult) obj).referenceSlotId);
        }
        return false;
    }

    /**
     * Combines code, from date, to date and slot id with a multiplier of 29, wrapping on int
     * overflow. The name is left out, and equal objects still get equal codes because equals
     * checks it as well. With only a code of hash h set, the result is h times 29 cubed.
     */
    @Override
    public int hashCode() {
        int result = this.portfolioCode != null ? this.portfolioCode.hashCode() : 0;
        result = 29 * result + (this.fromDate != null ? this.fromDate.hashCode() : 0);
        result = 29 * result + (this.toDate != null ? this.toDate.hashCode() : 0);
        result = 29 * result + (this.referenceSlotId != null ? this.referenceSlotId.hashCode() : 0);
        return result;
    }
}
