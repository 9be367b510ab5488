/*
 * Pairs a missing-values threshold, which ConstituentSerieImpl subtracts as days from a date, with
 * the frequency id it came from.
 */
package com.brabetor.benchmark.constituent;

class Offset {
    private final int offset;
    private final Integer frequencyId;

    Offset(int offset, Integer frequencyId) {
        this.offset = offset;
        this.frequencyId = frequencyId;
    }

    public int getOffset() {
        return offset;
    }

    public Integer getFrequencyId() {
        return frequencyId;
    }
}
