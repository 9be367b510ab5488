/*
 * Selects the period ids that can be computed for a composite, given the calculation end date and
 * the composite's creation date. For each id, getBeginDate walks a fresh PeriodVisitorCalculator
 * back from the end date according to the visit method that TFrequencyType.visit dispatches to.
 * getEligiblePeriods keeps the id only when that begin date is not before the creation date. The
 * MoSet is consulted only for periods without a dedicated visit method, whose month or day count
 * is read from their frequency object.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

class CompositePeriodManager
{

	static CompositePeriodManager init(final Collection<Integer> periodIds, final Date endDate, final MoSet moSet)
	{
		return new CompositePeriodManager(periodIds, endDate, moSet);
	}

	private final Collection<Integer> periodIds;
	private final Date endDate;
	private final MoSet moSet;

	private CompositePeriodManager(final Collection<Integer> periodIds, final Date endDate, final MoSet moSet)
	{
		this.periodIds = periodIds;
		this.endDate = endDate;
		this.moSet = moSet;
	}

	/**
	 * The result keeps the input order. A period passes when its begin date is on or after the
	 * creation date, except that id 109 is dropped when its begin date falls exactly on the
	 * creation date; that id needs a strictly later begin date.
	 */
	List<Integer> getEligiblePeriods(final Date compositeCreationDate)
	{
		final List<Integer> eligiblePeriodIds = new ArrayList<Integer>();
		for (final int periodId : periodIds)
		{
			// these period ids are never eligible
			if(periodId == 127
				|| periodId == 119
				|| periodId == 128
				|| periodId == 121
				|| periodId == 122
				|| periodId == 123) {
				continue;
			}

			final Date beginDate = getBeginDate(periodId, endDate);
			if (DateUtils.isAfterOrEquals(beginDate, compositeCreationDate) && !(DateUtils.equals(beginDate, compositeCreationDate) && periodId == 109))
			{
				eligiblePeriodIds.add(periodId);
			}
		}

		return eligiblePeriodIds;
	}

	private Date getBeginDate(final int periodId, final Date endDate)
	{
		// Each period needs its own calculator because the visitor changes its calendar; a shared
		// one would start each period from the previous period's begin date.
		final PeriodVisitorCalculator visitorCalculator = new PeriodVisitorCalculator(endDate, moSet);
		TFrequencyType.visit(periodId, visitorCalculator);
		return visitorCalculator.getDate();
	}

	private static class PeriodVisitorCalculator extends AbstractEmptyPeriodVisitor
	{

		private final Calendar calendar = Calendar.getInstance();
		/**
		 * Captured once from the end date, so repeated one-month steps aim for the original day
		 * instead of drifting to the last day of shorter months.
		 */
		private final Boolean isEndOfMonth;
		private final int initialDayOfMonth;
		private final MoSet moSet;

		PeriodVisitorCalculator(final Date endDate, final MoSet moSet)
		{
			this.moSet = moSet;
			calendar.setTime(endDate);
			this.initialDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			final boolean endOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == initialDayOfMonth;
			this.isEndOfMonth = endOfMonth ? Boolean.TRUE : Boolean.FALSE;
		}


		public Date getDate()
		{
			if (calendar == null)
				return null;
			return calendar.getTime();
		}

		/**
		 * Subtracting the current day lands on the last day of the previous month. If the end date
		 * was a month end, the step stops there, so month ends map to month ends; otherwise the
		 * original day is restored when the new month is long enough. For an end date on day 15,
		 * the step reaches the previous month's last day and then sets day 15. For an end date on
		 * day 30 of a 31-day month, stepping into a 28-day month stays on day 28, since 30 is not
		 * below 28; the next step into a 31-day month restores day 30.
		 */
		public void visitOneMonth()
		{
			// move to the last day of the previous month
			final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfMonth);
			// restore the initial day when the end date was not a month end
			if (Boolean.FALSE.equals(isEndOfMonth))
			{
				if (initialDayOfMonth < calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
					calendar.set(Calendar.DAY_OF_MONTH, initialDayOfMonth);
			}
		}

		public void visitTwoMonths()
		{
			visitOneMonth();
			visitOneMonth();
		}

		public void visitThreeMonths()
		{
			visitTwoMonths();
			visitOneMonth();
		}

		/**
		 * Three two-month steps make six single-month steps, so the day-of-month rule is applied
		 * at every step.
		 */
		public void visitSixMonths()
		{
			visitTwoMonths();
			visitTwoMonths();
			visitTwoMonths();
		}

		public void visitNineMonths()
		{
			visitSixMonths();
			visitThreeMonths();
		}

		/**
		 * Moves to day one of the current year, then one day back, giving the last day of the
		 * previous year.
		 */
		public void visitBeginOfYear()
		{
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		/**
		 * Replaces the date with whatever DateUtils.getLastDayOfLastQuarter returns for it.
		 */
		public void visitQuarterToDate()
		{
			calendar.setTime(DateUtils.getLastDayOfLastQuarter(calendar.getTime()));
		}

		/**
		 * Makes twelve single-month steps in all; the multi-year methods chain this one, so twenty
		 * years means 240 month steps.
		 */
		public void visitOneYear()
		{
			visitNineMonths();
			visitThreeMonths();
		}

		public void visitTwoYears()
		{
			visitOneYear();
			visitOneYear();
		}

		public void visitThreeYears()
		{
			visitTwoYears();
			visitOneYear();
		}

		public void visitFourYears()
		{
			visitThreeYears();
			visitOneYear();
		}

		public void visitFiveYears()
		{
			visitFourYears();
			visitOneYear();
		}

		public void visitSevenYears()
		{
			visitFiveYears();
			visitTwoYears();
		}

		public void visitTenYears()
		{
			visitFiveYears();
			visitFiveYears();
		}

		public void visitFifteenYears()
		{
			visitTenYears();
			visitFiveYears();
		}

		public void visitTwentyYears()
		{
			visitTenYears();
			visitTenYears();
		}

		/**
		 * Periods without a dedicated method are looked up in the MoSet. A positive MONTHS_NUMBER
		 * takes precedence and is walked month by month; for example, 4 means four calls to
		 * visitOneMonth. Otherwise DAYS_NUMBER days are subtracted; for example, 0 months and 7
		 * days moves back 7 days. A missing object, or no positive month count together with no
		 * day count, leaves the calendar at the end date, so the begin date equals the end date.
		 */
		@Override
		public void visitUnknown(final int periodId)
		{
			final ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
			if (periodMo == null)
				return;
			final Integer numberOfMonth = periodMo.get(TFrequencyType.MONTHS_NUMBER);
			if (numberOfMonth != null && numberOfMonth > 0)
			{
				for (int i = 0; i < numberOfMonth; i++)
				{
					visitOneMonth();
				}
				return;
			}

			final Integer numberOfDays = periodMo.get(TFrequencyType.DAYS_NUMBER);
			if (numberOfDays == null)
				return;
			calendar.add(Calendar.DAY_OF_MONTH, -numberOfDays);
		}

	}

}
