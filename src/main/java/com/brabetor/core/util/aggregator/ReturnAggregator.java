/*
 * Weighted average that passes a lone input through unchanged. After exactly one add call,
 * getValue returns that raw value. Otherwise it returns the result of the inner
 * WeightedAverageAggregator.
 */
package com.brabetor.core.util.aggregator;

public class ReturnAggregator implements WeightedAggregator {

    /**
     * Attributes
     */

    private int count = 0;
    private final WeightedAverageAggregator aggregator = new WeightedAverageAggregator();
    private Double value;


    /**
     * Interface
     */

    @Override
    public void add(Double value, Double weight) {
        aggregator.add(value, weight);
        setUniqueValue(value);
        count++;
    }

    private void setUniqueValue(Double value) {
        this.value = value;
    }

    @Override
    public Double getValue() {
        // count includes every add call, even those with a null or NaN value, so a single such
        // call returns that value as it stands.
        if (1 == count) {
            return value;
        } else {
            return aggregator.getValue();
        }
    }
}
