package com.brabetor.metamodel.typology.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Collections;

import org.junit.Test;

/**
 * A period id known to no frequency object is refused, whatever period was asked before it.
 */
public class CalculPeriodFilterTest {

	@Test
	public void unknownPeriodIsRefusedAfterAnAcceptedOne() {
		CalculPeriodFilter filter = CalculPeriodFilter.initialise(Collections.emptyList());
		assertTrue(filter.isAcceptable(TFrequencyType.Period.ELEMENTARY));
		assertFalse(filter.isAcceptable(987654));
	}
}
