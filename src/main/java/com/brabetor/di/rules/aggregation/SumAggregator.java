/*
 * Accumulates Double values per field in a DoubleAggregator across a group; compute publishes each
 * aggregator's value to the wrapper and to valuesByField, then clears.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.aggregator.DoubleAggregator;

import java.util.HashMap;
import java.util.Map;

class SumAggregator implements FieldAggregator {

	private final Map<Field, DoubleAggregator> fieldAggregatorByField = new HashMap<Field, DoubleAggregator>();
	private final AggregationWrapper aggregationWrapper;
	private final Map<Field, Object> valuesByField;

	SumAggregator(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesByField) {
		this.aggregationWrapper = aggregationWrapper;
		this.valuesByField = valuesByField;
	}

	@Override
	public void add(Field field, Object value) {

		// An aggregator is created the first time a field gets a value in the current group.
		DoubleAggregator fieldAggregator = fieldAggregatorByField.get(field);
		if (fieldAggregator == null) {
			fieldAggregator = new DoubleAggregator();
			fieldAggregatorByField.put(field, fieldAggregator);
		}

		// The value must be a Double or null; any other type fails the cast with
		// ClassCastException.
		fieldAggregator.add((Double) value);
	}

	@Override
	public void compute() {

		for (Map.Entry<Field, DoubleAggregator> entry : fieldAggregatorByField.entrySet()) {
			Field field = entry.getKey();
			DoubleAggregator fieldAggregator = entry.getValue();
			aggregationWrapper.setAggregatedFieldValue(field, fieldAggregator.getValue());
			valuesByField.put(field, fieldAggregator.getValue());
		}
		// Resets for the next group; fields with no value in a group are not rewritten in the
		// wrapper.
		fieldAggregatorByField.clear();
	}

}
