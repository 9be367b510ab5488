/*
 * Tracks the running maximum Double per field across a group; compute publishes each maximum to
 * the wrapper and the shared map, then clears.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DoubleUtils;

import java.util.HashMap;
import java.util.Map;

class MaxAggregator implements FieldAggregator {

	private final Map<Field, Double> maxValueByField = new HashMap<Field, Double>();

	private final AggregationWrapper aggregationWrapper;
	private final Map<Field, Object> valuesOfLinesAddedByField;

	MaxAggregator(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesOfLinesAddedByField) {
		this.aggregationWrapper = aggregationWrapper;
		this.valuesOfLinesAddedByField = valuesOfLinesAddedByField;
	}

	@Override
	public void add(Field field, Object value) {

		// The first value for a field is stored as is; later values go through DoubleUtils.getMax,
		// so 4.0, 9.0, 2.0 keep 9.0.
		Double maxValue = maxValueByField.get(field);
		if (maxValue == null) {
			maxValueByField.put(field, (Double) value);
		} else {
			maxValueByField.put(field, DoubleUtils.getMax((Double) value, maxValue));
		}
	}

	@Override
	public void compute() {

		for (Map.Entry<Field, Double> entry : maxValueByField.entrySet()) {
			Field field = entry.getKey();
			Double maxValue = entry.getValue();
			aggregationWrapper.setAggregatedFieldValue(field, maxValue);
			valuesOfLinesAddedByField.put(field, maxValue);
		}
		// Resets for the next group; fields that got no value in a group leave their wrapper
		// accessor untouched.
		maxValueByField.clear();
	}

}
