/*
 * Day count conventions that turn a period or a day count into annualisation coefficients. The
 * period form returns a basis together with a factor. The day-count form returns basis divided by
 * days, for example 365 / 730 = 0.5. The geometric convention takes its period coefficients from a
 * visitor over the period's frequency type. The actual conventions and 30/360 divide their basis
 * by the days between the dates minus the period's days to ignore, and 30/360 replaces the day
 * counting itself.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

/**
 * Manage all the day counts convention used. Currently , default day count
 * convention can be geometric (actual 365) , actual/360 , actual/365 , 30/360
 *
 */
public interface DayCountConvention {

	/*
	 * Notes :
	 *
	 * Each strategy is stateless, so it is thread-safe
	 */

	double DAYS_NUMBER_360 = 360;

	/**
	 * Both day constants are doubles, so dividing them by an int day count is floating-point
	 * division: a count of 0 gives Infinity rather than an exception.
	 */
	double DAYS_NUMBER_365 = 365.0;

	int NUMBER_OF_DAY_PER_MONTH_30 = 30;

	AnnualisationCoefficients computeCoef(AnnualisationPeriod annualisationPeriod, AnnualisationContext annualisationContext);

	double computeCoef(int dayPeriodCount);

	/**
	 * Actual calendar days; only CONVENTION_30_360 overrides this.
	 */
	default int getDaysBetween(Date beginDate, Date endDate) {
		return DateUtils.daysBetween(beginDate,endDate);
	};

	/**
	 * Default day count convention
	 */
	DayCountConvention CONVENTION_GEOMETRIC = new DayCountConvention() {

		@Override
		public AnnualisationCoefficients computeCoef(AnnualisationPeriod annualisationPeriod, AnnualisationContext annualisationContext) {
			GeometricAnnualisationFactorVisitor visitor = new GeometricAnnualisationFactorVisitor(annualisationPeriod, annualisationContext);
			// The visitor is filled by the callback that TFrequencyType.visit invokes for the
			// period id, and is read only afterwards.
			TFrequencyType.visit(annualisationPeriod.getPeriodId(), visitor);
			return new AnnualisationCoefficients(visitor.getAnnualisationBasis(), visitor.getAnnualisationFactor());
		}

		@Override
		public double computeCoef(int dayPeriodCount) {
			return DAYS_NUMBER_365 / dayPeriodCount;
		}

		@Override
		public String toString() {
			return "CONVENTION_GEOMETRIC";
		}

	};
	DayCountConvention CONVENTION_ACTUAL_360 = new DayCountConvention() {

		@Override
		public AnnualisationCoefficients computeCoef(AnnualisationPeriod annualisationPeriod, AnnualisationContext annualisationContext) {
			// Example: 180 days with none ignored gives 360 / 180 = 2. The day subtraction is done
			// in int before it is promoted to double.
			return new AnnualisationCoefficients(360,
					DAYS_NUMBER_360 / (getDaysBetween(annualisationPeriod.getBeginDate(), annualisationPeriod.getEndDate()) - annualisationPeriod.getDayCountToIgnore()));
		}

		@Override
		public double computeCoef(int dayPeriodCount) {
			return DAYS_NUMBER_360 / dayPeriodCount;
		}

		@Override
		public String toString() {
			return "CONVENTION_ACTUAL_360";
		}

	};
	DayCountConvention CONVENTION_ACTUAL_365 = new DayCountConvention() {

		@Override
		public AnnualisationCoefficients computeCoef(AnnualisationPeriod annualisationPeriod, AnnualisationContext annualisationContext) {
			return new AnnualisationCoefficients(365,
					DAYS_NUMBER_365 / (getDaysBetween(annualisationPeriod.getBeginDate(), annualisationPeriod.getEndDate()) - annualisationPeriod.getDayCountToIgnore()));
		}

		@Override
		public double computeCoef(int dayPeriodCount) {
			return DAYS_NUMBER_365 / dayPeriodCount;
		}

		@Override
		public String toString() {
			return "CONVENTION_ACTUAL_365";
		}
	};

	DayCountConvention CONVENTION_30_360 = new DayCountConvention() {

		@Override
		public AnnualisationCoefficients computeCoef(AnnualisationPeriod annualisationPeriod, AnnualisationContext annualisationContext) {

			// Uses the 30/360 getDaysBetween override below, not actual days.
			double daysDifference_30_360 = getDaysBetween(annualisationPeriod.getBeginDate(), annualisationPeriod.getEndDate());
			return new AnnualisationCoefficients(360, DAYS_NUMBER_360 / (daysDifference_30_360 - annualisationPeriod.getDayCountToIgnore()));
		}

		@Override
		public double computeCoef(int dayPeriodCount) {
			return DAYS_NUMBER_360 / dayPeriodCount;
		}

		/**
		 * Returns 0 when the begin date is not before the end date.
		 *
		 * @param beginDate begin date of the period
		 * @param endDate end date of the period
		 * @return the number of days between 2 dates according to the 30/360 count convention
		 */
		@Override
		public int getDaysBetween(Date beginDate, Date endDate) {
			// A begin date equal to or later than the end date counts as zero days.
			if (DateUtils.isAfterOrEquals(beginDate, endDate)) {
				return 0;
			}

			int yearstDiffInDays = 0;
			int monthCountDiffInDays = 0;
			int daysDiff = 0;
			// Spans of at most 30 actual days are counted as actual days.
			if (DateUtils.daysBetween(beginDate, endDate) <= NUMBER_OF_DAY_PER_MONTH_30) {
				daysDiff = DateUtils.daysBetween(beginDate, endDate);
			} else {
				// Longer spans use 360 days per year difference, 30 per month difference and the
				// day difference. Month and day parts may be negative: 20 Nov 2023 to 20 Feb 2024
				// gives 360 - 270 + 0 = 90.
				int yearsBetween = DateUtils.getYearFromDate(endDate) - DateUtils.getYearFromDate(beginDate);
				yearstDiffInDays = DoubleUtils.getInt(yearsBetween * DAYS_NUMBER_360);
				monthCountDiffInDays = DateUtils.getMonthFromDate(endDate) - DateUtils.getMonthFromDate(beginDate);
				// When both dates are month ends the day part is zero, so 31 Jan to 30 Apr counts
				// as exactly 90 days.
				if (DateUtils.isEndOfMonth(beginDate) && DateUtils.isEndOfMonth(endDate)) {
					daysDiff = 0;
				} else {
					daysDiff = DateUtils.getDayFromDate(endDate) - DateUtils.getDayFromDate(beginDate);
				}
			}

			return yearstDiffInDays + NUMBER_OF_DAY_PER_MONTH_30 * monthCountDiffInDays + daysDiff;
		}

		@Override
		public String toString() {
			return "CONVENTION_30_360";
		}
	};

}
