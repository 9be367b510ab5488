/*
 * Holds the display strings currently filtered out of a column in a HashSet, so repeats collapse
 * and insertion order is lost.
 */
package com.brabetor.gui.mo.table.filter.column;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filtered values container
 */
public class FilteredValuesContainer {
	private final Set<String> values = new HashSet<>();

	public void add(final String toBeAdded) {
		values.add(toBeAdded);
	}

	public void addAll(final String... toBeAdded) {
		Collections.addAll(values, toBeAdded);
	}

	public void remove(final String toBeRemoved) {
		values.remove(toBeRemoved);
	}

	public boolean isFiltered(final String value) {
		return values.contains(value);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	/**
	 * Returns the live set rather than a copy, so a caller's changes affect isFiltered directly.
	 */
	public Set<String> getValues() {
		return values;
	}
}
