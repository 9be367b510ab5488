/*
 * Keeps the rows whose first element, an Integer id, is at least -1, in their original order;
 * acceptInstrument is the shared test.
 */
package com.brabetor.core.metamodel.utils;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
	private static final int defaultId = -1;

	public static boolean acceptInstrument(Integer id) {
		return id >= defaultId;
	}

	public static Object[][] getFilteredInstruments(Object[][] unFilteredInstruments) {
		List filteredInstruments = new ArrayList();
		for (Object[] array : unFilteredInstruments) {
			Integer id = (Integer)array[0];
			if (acceptInstrument(id)) {
				filteredInstruments.add(array);
			}
		}
		// Example: rows with ids 5, -2 and -1 yield the rows for 5 and -1.
		return (Object[][]) filteredInstruments.toArray(new Object[filteredInstruments.size()][]);
	}
}
