/*
 * Checks that AttribPeriodUtils.sortPeriodDescriptors puts the LIFE_PERIOD descriptor ahead of one
 * month and one year, keeping month before year. Only a calculation date is given; the other
 * arguments are null.
 */
package com.brabetor.calculator.utils;

import static org.junit.Assert.assertEquals;

import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TFrequencyType.Period;
import com.brabetor.metamodel.typology.TFrequencyType.PeriodDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class AttribPeriodUtilsTest {

	@Test
	public void theLifePeriodSortsBeforeThePeriodsWithADayCount() {
		// Given in month, year, life order, so the life period has to move to the front while the
		// other two keep their order.
		List<PeriodDescriptor> periods = new ArrayList<>(Arrays.asList(new PeriodDescriptor(Period.ONE_MONTH),
				new PeriodDescriptor(Period.ONE_YEAR), new PeriodDescriptor(Period.LIFE_PERIOD)));
		Date calculDate = new GregorianCalendar(2024, 5, 28).getTime();

		AttribPeriodUtils.sortPeriodDescriptors(periods, null, null, calculDate, null);

		List<Integer> periodIds = new ArrayList<>();
		for (TFrequencyType.PeriodDescriptor period : periods) {
			periodIds.add(period.getPeriodId());
		}
		assertEquals(Arrays.asList(Period.LIFE_PERIOD, Period.ONE_MONTH, Period.ONE_YEAR), periodIds);
	}
}
