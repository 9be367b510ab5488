/*
 * Samples three month-end dates with the MONTH_ENDS frequency and expects them back unchanged. The
 * ten-second timeout makes a sampler that never returns fail instead of blocking the run.
 */
package com.brabetor.functionaltools.dates;

import static org.junit.Assert.assertEquals;

import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class DatesSamplerTest {

	private static Date date(int year, int month, int day) {
		// Takes a one-based month and shifts it to GregorianCalendar's zero-based months.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test(timeout = 10000)
	public void aMonthEndsStepSamplesTheExistingDates() {
		// The three month ends have different lengths, including a leap-year February end.
		List<Date> dates = Arrays.asList(date(2024, 1, 31), date(2024, 2, 29), date(2024, 3, 31));
		DatesSampler sampler = DatesSampler.initialise(null, null, dates, TFrequencyType.Frequency.MONTH_ENDS, null, null, 0, false);

		assertEquals(dates, sampler.getSample(DatesSampler.Logger.NULL, null));
	}
}
