/*
 * modify replaces @workflow.periodName with the frequency's EXT_NAME and doubles each apostrophe,
 * so "Year's end" becomes 'Year''s end' inside the SQL literal. Every other argument is null.
 */
package com.brabetor.treatments.workflow.modifier;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.TFrequencyType;

import org.junit.Test;

public class PeriodNameModifierTest {

	/**
	 * A period name with an apostrophe stays inside the query's string literal.
	 */
	@Test
	public void quoteInPeriodNameIsDoubled() {
		ManagedObject frequencyMo = ManagedObjectBuilder.init(TFrequencyType.INSTANCE)
				.set(TFrequencyType.EXT_NAME, "Year's end").getMo();

		String query = new PeriodNameModifier().modify("select 1 where name = '@workflow.periodName'",
				null, null, frequencyMo, null, null);

		assertEquals("select 1 where name = 'Year''s end'", query);
	}
}
