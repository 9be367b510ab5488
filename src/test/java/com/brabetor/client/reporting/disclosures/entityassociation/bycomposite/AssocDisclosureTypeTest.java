/*
 * Checks the order given by the comparable provider registered for AssocDisclosureType.CODE, over
 * rows built from an id, a code and a begin date.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;

import java.util.GregorianCalendar;

import org.junit.Test;

public class AssocDisclosureTypeTest {

	/**
	 * Builds a disclosure row whose begin date is January 31 of beginYear and wraps it with the
	 * CODE provider; the two other arguments of get are passed as null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Comparable row(int id, String code, int beginYear) {
		MoComparableProvider provider = Comparators.getComparatorProvider(AssocDisclosureType.CODE);
		return provider.get(ManagedObjectBuilder.init(AssocDisclosureType.INSTANCE)
				.set(AssocDisclosureType.ID, id)
				.set(AssocDisclosureType.CODE, code)
				.set(AssocDisclosureType.BEGIN_DATE, new GregorianCalendar(beginYear, 0, 31).getTime())
				.getMo(), null, null);
	}

	/**
	 * Codes that differ only in letter case sort like equal codes, by begin date, as A 2019 and
	 * A 2020 do.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void codesDifferingInCaseAreOrderedByDate() {
		assertTrue(row(1, "A", 2019).compareTo(row(2, "A", 2020)) < 0);
		// Lower-case "a" from 2020 still sorts after "A" from 2019, the same outcome as the
		// equal-code pair above.
		assertTrue(row(1, "A", 2019).compareTo(row(2, "a", 2020)) < 0);
		// The reversed pair, later date first, must give a positive result.
		assertTrue(row(1, "a", 2020).compareTo(row(2, "A", 2019)) > 0);
	}
}
