/*
 * Builds an AnnualisationPeriod for a begin date, an end date and a period id. It decides whether
 * the span is under one year, how many days and months fall outside the portfolio's life periods,
 * and whether the period may be annualised. Callers first run a threshold step
 * (determine1YThreshold or determine1YThresholdWithLifePeriods), then determineIfCanBeAnnualised,
 * which reads the under-one-year result, and finally get. The life-period variant passes the
 * annualisator an Internal view that reads this builder's fields live, so the day count convention
 * it returns sees the state as it stands at that moment.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.util.CalculationPeriod;
import com.brabetor.functionaltools.util.OneYearPeriodResolver;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;

import java.util.Date;

/**
 * Permet de créer un AnnualisationPeriod.
 * @see AnnualisationContext
 */
public class AnnualisationPeriodBuilder {

	private final Date beginDate;
	private final Date endDate;
	private final Integer periodId;
	/**
	 * Stays false until a threshold step runs.
	 */
	private boolean isPeriodUnder1Y = false;
	private int dayCountToIgnore = 0;
	/**
	 * Remains true if determineIfCanBeAnnualised is never called.
	 */
	private boolean canBeAnnualised = true;
	/**
	 * Set only for partial periods whose life periods pass the base-12 check; otherwise it stays
	 * zero.
	 */
	private int monthCountToIgnore;

	AnnualisationPeriodBuilder(Date beginDate, Date endDate, Integer periodId) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodId = periodId;
	}

	/**
	 * For partial periods this count shortens the end date used by the one-year test;
	 * determine1YThresholdWithLifePeriods resets it to zero.
	 */
	AnnualisationPeriodBuilder forceDayCountToIgnore(int dayCountToIgnore) {
		this.dayCountToIgnore = dayCountToIgnore;
		return this;
	}

	public AnnualisationPeriodBuilder determine1YThresholdWithLifePeriods(Integer portfolioId,
			IAnnualisator annualisator, PortfolioManager portfolioManager) {
		// Starts from the full span with no ignored days, so the first one-year test does not
		// account for life periods.
		dayCountToIgnore = 0;
		setIsPeriodUnder1Y(annualisator.getContext());

		MoList lifePeriodMos = portfolioManager.getLifePeriodMosBetween(portfolioId, beginDate, endDate);
		if (lifePeriodMos.isEmpty()) {
			return this;
		}
		boolean wasOverOneYearWithoutLifePeriod = !isPeriodUnder1Y;
		// The convention is built from the Internal view, which at this point reports zero ignored
		// days and the first one-year result.
		int dayCountNotInLifePeriod = getNbDaysNotInLifePeriod(beginDate, endDate,
				annualisator.getDayCountConvention(new Internal()), lifePeriodMos);

		if (annualisator.getContext().isPartialPeriod(periodId)) {
			// Months are counted only for partial periods whose boundaries line up with month
			// ends, as checkForAnnualisationBase12 checks.
			if (checkForAnnualisationBase12(lifePeriodMos, beginDate, endDate, periodId)) {
				monthCountToIgnore = getNbMonthsNotInLifePeriod(beginDate, endDate, lifePeriodMos);
			}
		}

		// A span over one year that has days outside life periods is tested again with those days
		// ignored; for a partial period this moves the end date back. If the span now falls under
		// one year, the gap is counted again with a convention built from the updated state.
		if (wasOverOneYearWithoutLifePeriod && dayCountNotInLifePeriod != 0) {
			dayCountToIgnore = dayCountNotInLifePeriod;
			setIsPeriodUnder1Y(annualisator.getContext());
			if (isPeriodUnder1Y) {
				dayCountNotInLifePeriod = getNbDaysNotInLifePeriod(
						beginDate, endDate, annualisator.getDayCountConvention(new Internal()), lifePeriodMos);
			}
		}
		// Whichever path was taken, the stored count is the last gap computed.
		dayCountToIgnore = dayCountNotInLifePeriod;
		return this;
	}

	/**
	 * Clamps the range to the first life period's begin and the last one's end. It accepts only
	 * when begin and end share a day of month or both clamped bounds are month ends, and every
	 * life-period boundary inside the range lies on a month end. Weekends are excluded from the
	 * month-end test except for the ad hoc period id. For example, a range from the 15th to the
	 * 15th passes the first test, but a life period starting on the 10th inside it fails.
	 */
	private boolean checkForAnnualisationBase12(MoList lifePeriodMos,
			Date beginDate, Date endDate, Integer periodId) {
		final Date minDate = DateUtils.maxDate(beginDate,
				lifePeriodMos.getFirstOrNull().get(PortfolioLifePeriodType.BEGIN_DATE));
		final Date maxDate = DateUtils.minDate(endDate,
				lifePeriodMos.getLastOrNull().get(PortfolioLifePeriodType.END_DATE));

		final boolean excludeWeekends = !TFrequencyInstances.Period.MO_AD_HOC.getId().equals(periodId);
		if (DateUtils.getDayFromDate(beginDate) != DateUtils.getDayFromDate(endDate)
				&& !(DateUtils.isEndOfMonth(minDate, excludeWeekends) && DateUtils.isEndOfMonth(maxDate, excludeWeekends))) {
			return false;
		} else {
			for (ManagedObject lifePeriodMo : lifePeriodMos) {
				Date currentBeginDate = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
				if (!DateUtils.isBeforeOrEquals(currentBeginDate, minDate) && !isEndOfMonth(currentBeginDate)) {
					return false;
				}
				Date currentEndDate = lifePeriodMo.get(PortfolioLifePeriodType.END_DATE);
				// A life period without an end date passes the end check.
				if (currentEndDate != null) {
					if (!DateUtils.isAfterOrEquals(currentEndDate, maxDate) && !isEndOfMonth(currentEndDate)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Accepts either the calendar end of the month or its last work day.
	 */
	private static boolean isEndOfMonth(Date endDate) {
		return DateUtils.isEndOfMonth(endDate) || DateUtils.isLastWorkDayOfMonth(endDate);
	}

	public AnnualisationPeriodBuilder determine1YThreshold(AnnualisationContext context) {
		setIsPeriodUnder1Y(context);
		return this;
	}

	public AnnualisationPeriodBuilder determineIfCanBeAnnualised(ManagedObject portfolioMo) {
		return determineIfCanBeAnnualised(portfolioMo, Customizer.identity());
	}

	public AnnualisationPeriodBuilder determineIfCanBeAnnualised(ManagedObject portfolioMo, Customizer customizer) {
		// Annualisation is allowed when the portfolio permits it under one year or when the period
		// is not under one year; the customizer, given the dates, has the final say.
		boolean shouldAnnualise = TAnnualisationUnderOneYearType.isAnnualisationUnderOneYearAllowed(portfolioMo)
				|| !isPeriodUnder1Y;
		canBeAnnualised = customizer.apply(shouldAnnualise, beginDate, endDate);
		return this;
	}

	/**
	 * Reads the builder's current values, so it belongs after the determine steps.
	 */
	public AnnualisationPeriod get() {
		return new DefaultAnnualisationPeriod(beginDate, endDate, periodId, isPeriodUnder1Y, dayCountToIgnore,
				monthCountToIgnore, canBeAnnualised);
	}

	/**
	 * For a partial period the end date moves back by dayCountToIgnore and the period id is
	 * replaced by 117 before the test. periodId is unboxed into an int here, so it must not be
	 * null.
	 */
	private void setIsPeriodUnder1Y(AnnualisationContext context) {
		Date adjustedEndDate = endDate;
		int adjustedPeriodId = periodId;
		if (context.isPartialPeriod(periodId)) {
			adjustedEndDate = DateUtils.removeDaysFromDate(endDate, dayCountToIgnore);
			adjustedPeriodId = 117;
		}
		OneYearPeriodResolver oneYearPeriodResolver =
				new OneYearPeriodResolver(beginDate, adjustedEndDate, adjustedPeriodId, context.getPeriodMoFinder());
		isPeriodUnder1Y = oneYearPeriodResolver
				.isPeriodUnder1Y(CalculationPeriod.LimitCaseStrategy.ONE_YEAR_IS_ABOVE_LIMIT);
	}

	/**
	 * Adds each positive gap between the previous end (starting at beginDate) and the next life
	 * period's begin, then the tail from the last end to endDate. Overlaps, and life periods
	 * starting before beginDate, give non-positive gaps and are skipped. Example in day numbers:
	 * range 0 to 50 with life periods 10–20 and 25–40 gives 10 + 5 + 10 = 25 days, as the
	 * convention counts them.
	 */
	private static int getNbDaysNotInLifePeriod(Date beginDate, Date endDate,
			DayCountConvention dayCountConvention, MoList lifePeriodMos) {
		int gap = 0;
		Date previousEndDate = beginDate;
		for (ManagedObject lifePeriodMo : lifePeriodMos) {
			Date periodBeginDate = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
			int currentGap = dayCountConvention.getDaysBetween(previousEndDate, periodBeginDate);
			if (currentGap > 0) {
				gap += currentGap;
			}
			previousEndDate = lifePeriodMo.get(PortfolioLifePeriodType.END_DATE);
		}
		if (DateUtils.isBefore(previousEndDate, endDate)) {
			gap += dayCountConvention.getDaysBetween(previousEndDate, endDate);
		}
		return gap;
	}

	/**
	 * Same walk as the day count, but using whole-month differences instead of convention days.
	 */
	private static int getNbMonthsNotInLifePeriod(Date beginDate, Date endDate,
			MoList lifePeriodMos) {
		int gap = 0;
		Date previousEndDate = beginDate;
		for (ManagedObject lifePeriodMo : lifePeriodMos) {
			Date periodBeginDate = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
			int currentGap = DateUtils.monthDifference(previousEndDate, periodBeginDate);
			if (currentGap > 0) {
				gap += currentGap;
			}
			previousEndDate = lifePeriodMo.get(PortfolioLifePeriodType.END_DATE);
		}
		if (DateUtils.isBefore(previousEndDate, endDate)) {
			int currentGap = DateUtils.monthDifference(previousEndDate, endDate);
			gap += currentGap;
		}
		return gap;
	}

	/**
	 * Hook that lets callers override the annualisation decision using the dates; identity keeps
	 * the decision unchanged.
	 */
	public interface Customizer {

		boolean apply(boolean shouldAnnualise, Date begin, Date end);

		static Customizer identity() {
			return (annualisable, begin, end) -> annualisable;
		}
	}

	/**
	 * Reads the builder's fields live rather than taking a copy, so each getter returns the
	 * current value.
	 */
	private class Internal implements AnnualisationPeriod {

		@Override
		public Date getBeginDate() {
			return beginDate;
		}

		@Override
		public Date getEndDate() {
			return endDate;
		}

		@Override
		public Integer getPeriodId() {
			return periodId;
		}

		@Override
		public int getDayCountToIgnore() {
			return dayCountToIgnore;
		}

		@Override
		public int getMonthCountToIgnore() {
			return monthCountToIgnore;
		}

		@Override
		public boolean canBeAnnualised() {
			return canBeAnnualised;
		}

		@Override
		public boolean isPeriodUnder1Y() {
			return isPeriodUnder1Y;
		}
	}
}
