/*
 * Runs getDateFromPeriod for 31 May 2024 with the SINCE_INCEPTION days and expects midnight on 1
 * January 1970, all in UTC. The default zone is JVM-wide, so the finally block restores it for
 * later tests.
 */
package com.brabetor.interfaces.risk.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SelectionDateUtilsTest {

	@Test
	public void sinceInceptionFromAMonthEndStartsOnTheFirstOfJanuary1970() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			long calculationDate = new GregorianCalendar(2024, Calendar.MAY, 31).getTimeInMillis();

			long begin = SelectionDateUtils.getDateFromPeriod(calculationDate, SelectionDateUtils.SelectionDate.SINCE_INCEPTION.days);

			assertEquals(new GregorianCalendar(1970, Calendar.JANUARY, 1).getTimeInMillis(), begin);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
