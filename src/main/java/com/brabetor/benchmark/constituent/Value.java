/*
 * Holds a value and its not-adjusted counterpart; both are boxed Doubles and either may be null.
 */
package com.brabetor.benchmark.constituent;

public final class Value {

    private final Double value;
    private final Double notAdjustedValue;

    public Value(Double value, Double notAdjustedValue) {
        this.value = value;
        this.notAdjustedValue = notAdjustedValue;
    }

    public Double getValue() {
        return value;
    }

    public Double getNotAdjustedValue() {
        return notAdjustedValue;
    }
}
