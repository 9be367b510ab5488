/*
 * Combines with addOr two DetailsFilterWithTimeLines that differ in their first argument, and
 * expects the combined filter's map to have no keys.
 */
package com.brabetor.functionaltools.classification.filter.details;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class DetailsFilterWithTimeLinesTest {

	@Test
	public void anOrOfFiltersOnDifferentDescriptorsRestrictsNeitherDescriptor() {
		DetailsFilterWithTimeLines onFirstDescriptor = new DetailsFilterWithTimeLines(1, 10, Collections.emptyList());
		DetailsFilterWithTimeLines onSecondDescriptor = new DetailsFilterWithTimeLines(2, 20, Collections.emptyList());

		// Either filter alone may match, so neither descriptor can be narrowed; hence the empty
		// key set.
		DetailsFilterWithTimeLines either = (DetailsFilterWithTimeLines) onFirstDescriptor.addOr(onSecondDescriptor);

		assertEquals(Collections.emptySet(), either.getDetailFilterByTypologyMap().keySet());
	}
}
