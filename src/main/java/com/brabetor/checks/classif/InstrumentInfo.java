/*
 * Mutable record of an instrument release, with a date range and a text of mismatched attributes.
 * The range only ever widens, through updateDate. Equality and hash use only instrId and
 * releaseNumber, so changing the dates never moves an instance within a hash set.
 */
package com.brabetor.checks.classif;

import java.util.Date;

public class InstrumentInfo {
    private final Integer instrId;
    private Date beginDate;
    private final Integer releaseNumber;
    private final String wrongAttributes;
    private Date endDate;

    public InstrumentInfo(Integer instId, Integer atInsReleaseNumber, Date date) {
        // Starts with a zero-length range at date and an empty wrongAttributes string.
        this(instId, atInsReleaseNumber, date, date, "");
    }

    InstrumentInfo(Integer instrId, Integer releaseNumber, Date beginDate, Date endDate, String wrongAttributes) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.instrId = instrId;
        this.releaseNumber = releaseNumber;
        this.wrongAttributes = wrongAttributes;
    }

    public Integer getReleaseNumber() {
        return releaseNumber;
    }

    public Integer getInstrId() {
        return instrId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getWrongAttributes() {
        return wrongAttributes;
    }

    /**
     * Widens the range to include newDate; a null argument is ignored. Example: from Mar 5–Mar 5,
     * updateDate(Mar 1) moves the begin date to Mar 1, updateDate(Mar 9) moves the end date to Mar
     * 9, and Mar 7 then changes nothing. Both current bounds must be non-null, because they are
     * passed to Date.before and Date.after.
     */
    public void updateDate(Date newDate) {
        if (newDate == null) {
            return;
        }
        if (newDate.before(beginDate)) {
            beginDate = newDate;
        }
        if (newDate.after(endDate)) {
            endDate = newDate;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final InstrumentInfo that = (InstrumentInfo) o;

        if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
        return releaseNumber != null ? releaseNumber.equals(that.releaseNumber) : that.releaseNumber == null;
    }

    @Override
    public int hashCode() {
        int result = instrId != null ? instrId.hashCode() : 0;
        result = 29 * result + (releaseNumber != null ? releaseNumber.hashCode() : 0);
        return result;
    }
}
