/*
 * Accepts objects whose period, held in a begin and an end date field, covers the given date. The
 * begin field is checked with LesserThanFilter against the date. The end field must be null or
 * pass StrictlyGreaterThanFilter, so an object with no end date counts as an open-ended period.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Date;

public class DateInMoPeriodFilter implements MoFilter {
	private final MoFilter dateFilter;

	public DateInMoPeriodFilter(final DateField beginPeriod, final DateField endPeriod, final Date dateToCheck) {
		dateFilter = new AndFilter(
				new LesserThanFilter(beginPeriod, dateToCheck),
				new OrFilter(
						new IsNullFilter(endPeriod),
						new StrictlyGreaterThanFilter(endPeriod, dateToCheck)
				)
		);
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		return dateFilter.accept(mo);
	}
}
