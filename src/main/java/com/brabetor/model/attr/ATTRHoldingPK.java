/*
 * Holds a composite key of date, portfolio, hold type and instrument, where the instrument appears
 * both as an ATTRInstrRef object and as a numeric instrId. Equality and hashing use date,
 * portfolio, holdTypeId and instrId, so two keys holding different instrument objects but the same
 * instrId are equal. setInstrument leaves instrId unchanged.
 */
package com.brabetor.model.attr;

import com.brabetor.model.drim.Portfolio;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Like a holding key but using instruments
 */
public class ATTRHoldingPK implements Serializable {
    private Date date;
    private Portfolio portfolio;
    /**
     * Never compared by equals or hashCode, so changing it does not move the key within a hash
     * set.
     */
    private ATTRInstrRef instrument;
    /**
     * Stands for the instrument in equals and hashCode.
     */
    private Integer instrId;
    private Integer holdTypeId;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ATTRInstrRef getInstrument() {
        return instrument;
    }

    public void setInstrument(ATTRInstrRef instrument) {
        this.instrument = instrument;
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an ATTRHoldingPK.
        if (o == null || getClass() != o.getClass()) return false;

        ATTRHoldingPK that = (ATTRHoldingPK) o;

        // Each field test is null-safe: two nulls match, while null against a value fails.
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (holdTypeId != null ? !holdTypeId.equals(that.holdTypeId) : that.holdTypeId != null) return false;
        if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
        return portfolio != null ? portfolio.equals(that.portfolio) : that.portfolio == null;
    }

    /**
     * Uses the same fields as equals; instrument is left out, as instrId carries the key.
     */
    @Override
    public int hashCode() {
        int result = date != null ? date.hashCode() : 0;
        // Each field is folded in with multiplier 29; for example, a null date gives 0, so the
        // result is just the portfolio's hash at this step.
        result = 29 * result + (portfolio != null ? portfolio.hashCode() : 0);
        result = 29 * result + (holdTypeId != null ? holdTypeId.hashCode() : 0);
        result = 29 * result + (instrId != null ? instrId.hashCode() : 0);
        return result;
    }

    /**
     * Prints instrument through its own toString, which is its name, and leaves out instrId.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("portfolio", portfolio)
                .append("instrument", instrument)
                .append("date", date)
                .append("holdTypeId", holdTypeId)
                .toString();
    }

    public Integer getHoldTypeId() {
        return holdTypeId;
    }

    public void setHoldTypeId(Integer holdTypeId) {
        this.holdTypeId = holdTypeId;
    }

    public Integer getInstrId() {
        return instrId;
    }

    public void setInstrId(Integer instrId) {
        this.instrId = instrId;
    }
}
