/*
 * Tracks the smallest value added, ignoring null and NaN; getValue stays null until one accepted
 * value arrives.
 */
package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

import org.jetbrains.annotations.Nullable;

public class MinAggregator implements Aggregator {

    private Double min;

    @Override
    public Double getValue() {
        return min;
    }

    public void add(@Nullable Double value) {
        if (DoubleUtils.isNaNOrNull(value)) {
            return;
        }

        // The first accepted value seeds min, since Math.min cannot take a null operand.
        if (min == null) {
            min = value;
        } else {
            min = Math.min(min, value);
        }
    }
}
