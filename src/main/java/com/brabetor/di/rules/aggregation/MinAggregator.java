/*
 * Tracks the running minimum Double per field across a group; compute publishes each minimum to
 * the wrapper and the shared map, then clears.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DoubleUtils;

import java.util.HashMap;
import java.util.Map;

class MinAggregator implements FieldAggregator {
	
	private final Map<Field, Double> minValueByField = new HashMap<Field, Double>();
	
	private final AggregationWrapper aggregationWrapper;
	private final Map<Field, Object> valuesOfLinesAddedByField;
	
	MinAggregator(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesOfLinesAddedByField) {
		this.aggregationWrapper = aggregationWrapper;
		this.valuesOfLinesAddedByField = valuesOfLinesAddedByField;
	}
	
	@Override
	public void add(Field field, Object value) {
		
		// maxValue here holds the running minimum. The first value is stored as is, and later ones
		// go through DoubleUtils.getMin, so 4.0, 9.0, 2.0 keep 2.0.
		Double maxValue = minValueByField.get(field);
		if (maxValue == null) {
			minValueByField.put(field, (Double) value);
		} else {
			minValueByField.put(field, DoubleUtils.getMin((Double) value, maxValue));
		}
	}


	@Override
	public void compute() {

		for (Map.Entry<Field, Double> entry : minValueByField.entrySet()) {
			Field field = entry.getKey();
			Double maxValue = entry.getValue();
			aggregationWrapper.setAggregatedFieldValue(field, maxValue);
			valuesOfLinesAddedByField.put(field, maxValue);
		}
		// Resets for the next group; fields that got no value in a group leave their wrapper
		// accessor untouched.
		minValueByField.clear();
	}

}
