package com.brabetor.core.util.aggregator;

/**
 * null avec non nul donne le non nul
 * non nul plus non nul  pas null
 */
public class ValueAggregatorWithNullIgnored extends ValueAggregator {
	public ValueAggregatorWithNullIgnored() {
		super();
		isNull = false;
	}
}
