/*
 * Key pairing an instrument id with a date; two keys are equal when both parts match, for use in
 * hash maps and sets.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class InstrAndDateKey {

    private final Integer instrumentId;
    private final Date date;

    public InstrAndDateKey(Integer instrumentId, Date date) {
        this.instrumentId = instrumentId;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public Integer getInstrumentId() {
        return instrumentId;
    }

    /**
     * Both fields must be non-null; two dates match only when they fall on the same millisecond.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstrAndDateKey that = (InstrAndDateKey) o;

        if (!date.equals(that.date)) return false;
        if (!instrumentId.equals(that.instrumentId)) return false;

        return true;
    }

    @Override
    public String toString() {
        return "InstrAndDateKey{" +
                "instrumentId=" + instrumentId +
                ", date=" + DateUtils.formatTime(date) +
                '}';
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys get equal hashes.
        int result = instrumentId.hashCode();
        result = 31 * result + date.hashCode();
        return result;
    }
}
