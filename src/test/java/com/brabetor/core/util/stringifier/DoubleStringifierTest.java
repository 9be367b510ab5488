package com.brabetor.core.util.stringifier;

import static org.junit.Assert.assertEquals;

import com.brabetor.metamodel.misc.CurrencyQuoteType;

import java.util.Locale;

import org.junit.Test;

/**
 * A currency rate formatted as the screens do, with the separators of the keyword bundle.
 */
public class DoubleStringifierTest {

	@Test
	public void rateShowsItsDecimalPoint() {
		DoubleStringifier stringifier = new DoubleStringifier(CurrencyQuoteType.RATE);
		stringifier.localise(Locale.ENGLISH);
		assertEquals("1.0345", stringifier.toString(1.0345));
		assertEquals("12 345.5", stringifier.toString(12345.5));
	}
}
