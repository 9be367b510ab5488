/*
 * Keeps the first value seen for each field within a group, writing it to the wrapper and the
 * shared map immediately on add.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CopyFirstFound implements FieldAggregator {

	private final AggregationWrapper aggregationWrapper;
	private final Map<Field, Object> valuesOfLinesAddedByField;
	private final Set<Field> fields = new HashSet<Field>();

	CopyFirstFound(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesOfLinesAddedByField) {
		this.aggregationWrapper = aggregationWrapper;
		this.valuesOfLinesAddedByField = valuesOfLinesAddedByField;
	}

	@Override
	public void add(Field field, Object value) {
		// Later values for the same field are ignored until compute; values 3 then 7 leave 3.
		if (fields.contains(field)) {
			return;
		}

		fields.add(field);
		aggregationWrapper.setAggregatedFieldValue(field, value);
		valuesOfLinesAddedByField.put(field, value);
	}

	@Override
	public void compute() {
		// There is nothing to compute; clearing lets the next group's first value through.
		fields.clear();
	}

}
