/*
 * Computes a weighted average. Each value that is neither null nor NaN is multiplied by its weight
 * and added to one running sum, while the weight goes into a second sum. getValue divides the
 * first sum by the second through DoubleUtils.
 */
package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

public class AbsValueAggregator implements WeightedAggregator {

    /**
     * Attributes
     */

    private final DoubleAggregator valueSumAggregator = new DoubleAggregator();
    private final DoubleAggregator weightSumAggregator = new DoubleAggregator();


    /**
     * Interface
     */

    @Override
    public void add(Double value, Double weight) {
        // A null or NaN value skips the whole call, so its weight never reaches the denominator.
        if (value == null || value.isNaN()) {
            return;
        }
        valueSumAggregator.add(DoubleUtils.multiply(value, weight));
        weightSumAggregator.add(weight);
    }

    @Override
    public Double getValue() {
        return DoubleUtils.divide(valueSumAggregator.getValue(), weightSumAggregator.getValue());
    }

    public void clear() {
        valueSumAggregator.clear();
        weightSumAggregator.clear();
    }
}
