/*
 * Holds one fund-in-fund setting: the underlying portfolio, date algorithm id, setting id, parent
 * id, fund instrument, default look-through state and lookback days. All of these are final. The
 * only mutable part is the ignore flag, which can be switched on and never switched back. Equality
 * and hashing use a subset of the fields, so settings can serve as keys in hash-based collections.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;

public class FiFSetting {
    private final Integer ptfId;
    private final Integer dateAlgoId;
    private final Integer id;
    private final DefaultLookthroughState lookthroughState;
    private final Integer fatherId;
    private final Integer fundInstrumentId;
    private final int lookbackDays;
    /**
     * Defaults to false; it is left out of equals and hashCode, so ignoring a setting never moves
     * it inside a hashed collection.
     */
    private boolean ignore;

    public FiFSetting(Integer underlyingPtfId, Integer dateAlgoId, Integer id, Integer fatherId, Integer fundInstrumentId, DefaultLookthroughState defaultLookthroughState, int lookbackDays) {
        this.ptfId = underlyingPtfId;
        this.dateAlgoId = dateAlgoId;
        this.id = id;
        this.lookthroughState = defaultLookthroughState;
        this.fatherId = fatherId;
        this.fundInstrumentId = fundInstrumentId;
        this.lookbackDays = lookbackDays;
    }

    public DefaultLookthroughState getLookthroughState() {
        return lookthroughState;
    }

    public Integer getDateAlgoId() {
        return dateAlgoId;
    }

    public int getLookbackDays() {
        return lookbackDays;
    }

    public Integer getPortfId() {
        return ptfId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public Integer getFundInstrumentId() {
        return fundInstrumentId;
    }

    /**
     * Compares id, fatherId, dateAlgoId, lookthroughState and ptfId. fundInstrumentId,
     * lookbackDays and the ignore flag are not compared, so settings that differ only in those are
     * equal. lookthroughState is dereferenced without a null check, so it must be non-null here
     * and in hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            FiFSetting that = (FiFSetting) o;
            if (this.id != null ? !this.id.equals(that.id) : that.id != null) {
                return false;
            } else if (this.fatherId != null ? !this.fatherId.equals(that.fatherId) : that.fatherId != null) {
                return false;
            } else if (this.dateAlgoId != null ? !this.dateAlgoId.equals(that.dateAlgoId) : that.dateAlgoId != null) {
                return false;
            } else if (!this.lookthroughState.equals(that.lookthroughState)) {
                return false;
            } else {
                return this.ptfId != null ? this.ptfId.equals(that.ptfId) : that.ptfId == null;
            }
        } else {
            return false;
        }
    }

    /**
     * Mixes the same five fields as equals with the usual multiplier of 31, so equal settings
     * always hash alike; a null Integer field adds 0.
     */
    public int hashCode() {
        int result = this.ptfId != null ? this.ptfId.hashCode() : 0;
        result = 31 * result + (this.dateAlgoId != null ? this.dateAlgoId.hashCode() : 0);
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + this.lookthroughState.hashCode();
        result = 31 * result + (this.fatherId != null ? this.fatherId.hashCode() : 0);
        return result;
    }

    /**
     * fundInstrumentId and lookbackDays are left out of this text.
     */
    public String toString() {
        return "FiFSetting{ptfId=" + this.ptfId + ", dateAlgoId=" + this.dateAlgoId + ", id=" + this.id + ", lookthroughState=" + this.lookthroughState + ", fatherId=" + this.fatherId + "}";
    }

    public void ignore() {
        this.ignore = true;
    }

    public boolean isNotIgnored() {
        return !this.ignore;
    }
}
