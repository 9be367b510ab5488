/*
 * Contract for aggregators fed value and weight pairs, read back through the inherited getValue.
 */
package com.brabetor.core.util.aggregator;

public interface WeightedAggregator extends Aggregator {
    void add(Double value, Double weight);

}
