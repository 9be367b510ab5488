/*
 * Per-field strategy: add takes one line's value, compute publishes the group result.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;

interface FieldAggregator {

	void add(Field field, Object value);

	void compute();

}
