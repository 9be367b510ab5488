package com.brabetor.metamodel.typology;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seeded quote types: the factor divides a quote into units.
 */
public class TQuoteTypeTypeTest {

	@Test
	public void aThousandthQuoteIsDividedByOneThousand() {
		Integer factor = TQuoteTypeType.INSTANCE.getInitialMos().filter(TQuoteTypeType.ID, TQuoteTypeType.THOUSANDTH_ID).getFirst()
				.get(TQuoteTypeType.FACTOR_VALUE);
		assertEquals(2.5, 2500d / factor, 0d);
	}
}
