/*
 * Averages Double values per field across the lines of one group. compute writes each average to
 * the wrapper and to the shared values map, then resets for the next group.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.maths.AverageCalculator;

import java.util.HashMap;
import java.util.Map;

class AverageAggregator implements FieldAggregator {
	
	private final Map<Field, AverageCalculator> fieldAggregatorByField = new HashMap<Field, AverageCalculator>();
	private final AggregationWrapper aggregationWrapper;
	private final Map<Field, Object> valuesOfLinesAddedByField;

	AverageAggregator(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesOfLinesAddedByField) {
		this.aggregationWrapper = aggregationWrapper;
		this.valuesOfLinesAddedByField = valuesOfLinesAddedByField;
	}

	
	@Override
	public void add(Field field, Object value) {
		
		// A calculator is created the first time a field gets a value in the current group.
		AverageCalculator fieldAggregator =  fieldAggregatorByField.get(field);
		if (fieldAggregator == null) {
			fieldAggregator = new AverageCalculator();
			fieldAggregatorByField.put(field, fieldAggregator);
		}
		
		// The value must be a Double or null; any other type fails the cast with
		// ClassCastException.
		fieldAggregator.add(DoubleUtils.getDouble((Double) value));
	}


	@Override
	public void compute() {

		for (Map.Entry<Field, AverageCalculator> entry : fieldAggregatorByField.entrySet()) {
			Field field = entry.getKey();
			AverageCalculator fieldAggregator = entry.getValue();
			Double value = fieldAggregator.compute();
			aggregationWrapper.setAggregatedFieldValue(field, value);
			valuesOfLinesAddedByField.put(field, value);
		}
		// Clearing starts the next group empty. A field that receives no value in a group is not
		// written, so its wrapper accessor keeps its previous value.
		fieldAggregatorByField.clear();
	}

}
