package com.brabetor.core.util.maths;

import com.brabetor.core.util.DoubleUtils;

/**
 * Helper class to do average calculation. It provides a {@link #add(double)} to
 * add a value and then {@link #compute()} method to provide the computed
 * average.
 * 
 */
public class AverageCalculator {
    private double weightSum = 0D;
    private double numeratorSum = 0D;

    public void add(double value) {
	add(1D, value);
    }

    public void add(double weight, double value) {
	// Zero, NaN or infinite weights and values are skipped entirely. With add(value), a zero value
	// is excluded from the mean rather than pulling it down, so 2, 0, 4 averages to 3.
	if (DoubleUtils.isNaNOrInfiniteOrZero(weight) || DoubleUtils.isNaNOrInfiniteOrZero(value)) {
	} else {
	    weightSum = weightSum + weight;
	    numeratorSum = numeratorSum + weight * value;
	}
    }

    public double compute() {
	// Returns NaN (0/0) when nothing has been added, and also when every input was skipped.
	return numeratorSum / weightSum;
    }
}
