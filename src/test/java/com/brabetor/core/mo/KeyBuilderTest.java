/*
 * Exercises Key and KeyBuilder on a two-field key and a one-field key. It checks that a key built
 * in either set order equals the key of a matching object, finds that object in a MoSet and misses
 * another date. It checks that a returned key ignores later set calls, and that non-key fields and
 * single values for two-field keys raise InvalidCodeException. Three orderings are checked:
 * ManagedObjects, Keys and MoFieldComparator with null values and null objects.
 */
package com.brabetor.core.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * Keys of real metamodel types: CurrencyQuote (key currencyId + date) and TCurrency (key id), and
 * the ordering of objects by key and by field value.
 */
public class KeyBuilderTest {

	/**
	 * Calendar months count from 0, so month 0 and month 1 here are the first two months of the
	 * year. Both dates fall at local midnight.
	 */
	private static final Date JAN_31 = new GregorianCalendar(2020, 0, 31).getTime();
	private static final Date FEB_29 = new GregorianCalendar(2020, 1, 29).getTime();

	/**
	 * Null arguments leave the matching field null; the tests use this for the missing-date and
	 * missing-rate cases.
	 */
	private static ManagedObject quote(Integer currencyId, Date date, Double rate) {
		return ManagedObjectBuilder.init(CurrencyQuoteType.INSTANCE)
				.set(CurrencyQuoteType.CURRENCY_ID, currencyId)
				.set(CurrencyQuoteType.DATE, date)
				.set(CurrencyQuoteType.RATE, rate)
				.getMo();
	}

	@Test
	public void keyDoesNotDependOnSetOrderAndFindsTheObject() {
		ManagedObject quote = quote(3, JAN_31, 1.1);
		Key currencyFirst = KeyBuilder.init(CurrencyQuoteType.INSTANCE)
				.set(CurrencyQuoteType.CURRENCY_ID, 3).set(CurrencyQuoteType.DATE, JAN_31).getKey();
		Key dateFirst = KeyBuilder.init(CurrencyQuoteType.INSTANCE)
				.set(CurrencyQuoteType.DATE, JAN_31).set(CurrencyQuoteType.CURRENCY_ID, 3).getKey();
		assertEquals(currencyFirst, dateFirst);
		assertEquals(currencyFirst.hashCode(), dateFirst.hashCode());
		// The quote's own key is currency 3 and JAN_31 as well, so it equals a builder key
		// although its rate of 1.1 is not part of any key.
		assertEquals(quote.getKey(), dateFirst);
		assertEquals(JAN_31, dateFirst.getValue(CurrencyQuoteType.DATE));
		// RATE is not a key field, so the key holds no value for it.
		assertNull(dateFirst.getValue(CurrencyQuoteType.RATE));

		MoSet moSet = MoSetBuilder.init().add(quote).getMoSet();
		assertEquals(quote.getKey(), moSet.findMo(dateFirst).getKey());
		// A delta of 0.0 is enough because the stored 1.1 is read back, not computed.
		assertEquals(1.1, moSet.findMo(dateFirst).get(CurrencyQuoteType.RATE), 0.0);
		Key otherDate = KeyBuilder.init(CurrencyQuoteType.INSTANCE)
				.set(CurrencyQuoteType.DATE, FEB_29).set(CurrencyQuoteType.CURRENCY_ID, 3).getKey();
		// Same currency, other date: no object matches, and findMo answers null.
		assertNull(moSet.findMo(otherDate));

		// a key handed out does not follow later set calls on its builder
		KeyBuilder builder = KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.CURRENCY_ID, 3);
		Key before = builder.set(CurrencyQuoteType.DATE, JAN_31).getKey();
		builder.set(CurrencyQuoteType.DATE, FEB_29);
		assertEquals(currencyFirst, before);
		assertNotEquals(before, builder.getKey());

		// one-field key: createSingle gives the key the builder gives; same values, other type differ
		Key currency = KeyBuilder.createSingle(TCurrencyType.INSTANCE, 3);
		assertEquals(KeyBuilder.init(TCurrencyType.INSTANCE).set(TCurrencyType.ID, 3).getKey(), currency);
		// The same value 3 under another type gives an unequal key, so the type takes part in
		// equality.
		assertNotEquals(currency, KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.CURRENCY_ID, 3).getKey());
	}

	@Test
	public void builderRefusesWhatIsNoKeyOfTheType() {
		try {
			// set throws InvalidCodeException at once for a field outside the key.
			KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.RATE, 1.5);
			fail("rate is no key field");
		} catch (InvalidCodeException expected) {
		}
		try {
			// createSingle is refused for a type whose key has two fields.
			KeyBuilder.createSingle(CurrencyQuoteType.INSTANCE, 3);
			fail("the key of a currency quote has two fields");
		} catch (InvalidCodeException expected) {
		}
	}

	@Test
	public void objectsSortByTheirKeyWithTheNullObjectFirst() {
		ManagedObject usdJan = quote(2, JAN_31, 1.2);
		ManagedObject eurFeb = quote(1, FEB_29, 1.0);
		ManagedObject eurJan = quote(1, JAN_31, 1.0);
		ManagedObject noDate = quote(1, null, 1.0);
		List<ManagedObject> mos = new ArrayList<>(Arrays.asList(usdJan, eurFeb, ManagedObject.NULL, eurJan, noDate));
		// Traced: NULL comes first. The currency 1 objects follow, with the null date before
		// JAN_31 before FEB_29, and currency 2 comes last even though its date is the earliest. So
		// the currency is compared before the date, and a null field value sorts before any value.
		Collections.sort(mos);
		assertEquals(Arrays.asList(ManagedObject.NULL, noDate, eurJan, eurFeb, usdJan), mos);

		Key key = eurJan.getKey();
		// Key.NULL sorts below a real key whichever side the comparison starts from.
		assertTrue(Key.NULL.compareTo(key) < 0);
		assertTrue(key.compareTo(Key.NULL) > 0);
		// keys of two types go by type name: "CurrencyQuote" before "TCurrency"
		assertTrue(key.compareTo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, 0)) < 0);
	}

	@Test
	public void fieldComparatorPlacesNullValuesAndNullObjects() {
		ManagedObject low = quote(1, JAN_31, 0.9);
		ManagedObject high = quote(2, JAN_31, 1.3);
		ManagedObject noRate = quote(3, JAN_31, null);
		// The list also holds a null element to test how a missing object is placed.
		List<ManagedObject> mos = new ArrayList<>(Arrays.asList(high, noRate, low, null));

		// Ascending by rate with the one-field constructor gives: null object, then null rate,
		// then 0.9, then 1.3.
		mos.sort(new MoFieldComparator(CurrencyQuoteType.RATE));
		assertEquals(Arrays.asList(null, noRate, low, high), mos);
		// descending swaps the values, so a null rate goes last; a null object stays first
		mos.sort(new MoFieldComparator(CurrencyQuoteType.RATE, false));
		assertEquals(Arrays.asList(null, high, low, noRate), mos);
		// With both trailing flags false, the null rate goes to the opposite end from the
		// two-argument forms: last when ascending here, first when descending below. The null
		// object stays first in all four sorts.
		mos.sort(new MoFieldComparator(CurrencyQuoteType.RATE, true, false, false));
		assertEquals(Arrays.asList(null, low, high, noRate), mos);
		mos.sort(new MoFieldComparator(CurrencyQuoteType.RATE, false, false, false));
		assertEquals(Arrays.asList(null, noRate, high, low), mos);
	}
}
