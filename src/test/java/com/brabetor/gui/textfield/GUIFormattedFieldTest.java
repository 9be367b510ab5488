/*
 * Checks that a value set by the program over an earlier one survives focus leaving the field
 * without an edit. A decimal field set to 1.5 and then to 1.234567 must keep all six fraction
 * digits. A date field set to a day without time and then to one at 10:30 must keep the time.
 */
package com.brabetor.gui.textfield;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * A value set by the program stays as it is when the focus leaves the field unedited.
 */
public class GUIFormattedFieldTest {

	@Test
	public void decimalSetOverAnotherValueKeepsItsFractionDigits() {
		GUIDecimalFormattedField field = GUIFormattedField.getDecimalInstance(Locale.ENGLISH);
		field.setDoubleValue(1.5);
		field.setDoubleValue(1.234567);

		// Focus moves away with no edit; the delta of 0.0 asks for the exact value back.
		field.transferFocus();

		assertEquals(1.234567, field.getDoubleValue(), 0.0);
	}

	@Test
	public void dateSetOverAnotherDateKeepsItsTime() {
		GUIDateFormattedField field = GUIFormattedField.getDateInstance(Locale.ENGLISH);
		// GregorianCalendar counts months from 0; this first value has no time of day, and the
		// second one carries 10:30.
		field.setDate(new GregorianCalendar(2020, 0, 2).getTime());
		Date dateWithTime = new GregorianCalendar(2020, 0, 3, 10, 30).getTime();
		field.setDate(dateWithTime);

		field.transferFocus();

		assertEquals(dateWithTime, field.getDate());
	}
}
