package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;

/**
 * Specific way to aggregate a value in asset allocation holdings case.
 * When a single value is set, keep this value. Once another value is set, set INVALID.
 * Whenever an aggregated value is needed and value is INVALID, value is recomputed from the sum of weighted values.
 */
class WeightedAggregator {

	private final DoubleAggregator valueAggregator = new DoubleAggregator();
	/**
	 * Null until the first setValue, then the single value, then INVALID once a second value
	 * arrives, even an equal one.
	 */
	private Double value = null;

	/**
	 * @param value - value to set
	 * @param quantity - quantity the value is weighted with
	 */
	public void setValue(Double value, Double quantity) {
		if(this.value == null) {
			this.value = value;
		} else {
			// value is not unique and must be derived
			this.value = HoldingValues.INVALID;
		}
		
		// The weighted sum is always kept, since the single value may later become INVALID and
		// need this sum.
		valueAggregator.add(DoubleUtils.multiply(value, quantity));
	}
	
	/**
	 * @param quantity - quantity the sum of weighted values is divided by
	 */
	public Double getValue(Double quantity) {
		// Divides by the quantity given here, which should be the total of the quantities passed
		// to setValue for the result to be a weighted mean.
		if(this.value == null) {
			return null;
		} else if(HoldingValues.INVALID.equals(this.value)) {
			return DoubleUtils.divide(valueAggregator.getValue(), quantity);
		} else {
			return this.value;
		}		
	}

}
