/*
 * Reads the currency lot and calendar ids out of workflow task prompts. Each prompt row carries a
 * PROMPT_ID and a string VALUE. A missing calendar prompt gives -1, and so does a currency lot
 * prompt whose value is empty.
 */
package com.brabetor.treatments.taskFunctor.checks.currency;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MissingFxRatesTaskFunctorTest {

	private static ManagedObject prompt(int promptId, String value) {
		return ManagedObjectBuilder.init(WFTaskPromptType.INSTANCE)
				.set(WFTaskPromptType.PROMPT_ID, promptId)
				.set(WFTaskPromptType.VALUE, value).getMo();
	}

	/**
	 * A task without a calendar prompt gives -1 for the calendar, while the lot is still read.
	 */
	@Test
	public void missingCalendarPromptGivesMinusOne() {
		// Only the currency lot prompt is present, so the calendar lookup finds nothing while the
		// lot lookup parses "7" to 7.
		List<ManagedObject> promptMos = Arrays.asList(prompt(MissingFxRatesTaskFunctor.PROMPT_CURRENCY_LOT, "7"));

		assertEquals(7, MissingFxRatesTaskFunctor.getCurrencyLotId(promptMos));
		assertEquals(-1, MissingFxRatesTaskFunctor.getCalendarId(promptMos));
	}

	/**
	 * An empty currency lot value gives -1.
	 */
	@Test
	public void emptyCurrencyLotValueGivesMinusOne() {
		// The prompt exists but its value is the empty string, which must give -1 rather than
		// throw.
		List<ManagedObject> promptMos = Arrays.asList(prompt(MissingFxRatesTaskFunctor.PROMPT_CURRENCY_LOT, ""));

		assertEquals(-1, MissingFxRatesTaskFunctor.getCurrencyLotId(promptMos));
	}
}
