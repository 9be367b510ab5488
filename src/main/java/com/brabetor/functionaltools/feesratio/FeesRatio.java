/*
 * Immutable record of one fees ratio taking effect on a date, optionally tagged with the fee
 * version, fee id and fee name it came from.
 */
package com.brabetor.functionaltools.feesratio;

import java.util.Date;

public class FeesRatio {
    
    private final Date date;
    private final double feesRatio;
    private final Integer feeVersionId;
    private final Integer feeId;
    private final String feeName;

    /**
     * Short form for ratios with no fee origin; the three identifiers stay null, so readers of
     * those getters must handle null.
     */
    public FeesRatio(Date date, double feesRatio) {
        this(date, feesRatio, null, null, null);
    }
    
    public FeesRatio(Date date, double feesRatio, Integer feeVersionId, Integer feeId, String feeName) {
        this.date = date;
        this.feesRatio = feesRatio;
        this.feeVersionId = feeVersionId;
        this.feeId = feeId;
        this.feeName = feeName;
    }
    
    public Date getDate() {
        return date;
    }
    
    public double getFeesRatio() {
        return feesRatio;
    }

    public Integer getFeeVersionId() {
        return feeVersionId;
    }

    public Integer getFeeId() {
        return feeId;
    }

    public String getFeeName() {
        return feeName;
    }
}
