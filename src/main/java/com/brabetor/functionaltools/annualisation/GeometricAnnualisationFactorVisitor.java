/*
 * Works out the factor and basis used to annualise a period geometrically, by dispatching on the
 * period's frequency type through visitor callbacks. Each visit routes into day, month or year
 * logic, directly or through the ad hoc and relative rules, which pick between them from the
 * actual begin and end dates. Partial periods and days to ignore, both read from the period and
 * context, can reroute any visit to date-based logic. The result is left in two mutable fields, so
 * a visit method must run before the accessors are read.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

/**
 * Visitor used by {@link AnnualisationUtils} to determine annualisation factors.
 */
class GeometricAnnualisationFactorVisitor implements TFrequencyType.PeriodVisitor {

	private final AnnualisationContext annualisationContext;
	private final AnnualisationPeriod annualisationPeriod;

	/**
	 * Both stay null until a visit runs; every path that assigns one assigns the other as well.
	 */
	private Double annualisationFactor;
	private Integer annualisationBasis;

	GeometricAnnualisationFactorVisitor(final AnnualisationPeriod annualisationPeriod,
										final AnnualisationContext annualisationContext) {
		this.annualisationPeriod = annualisationPeriod;
		this.annualisationContext = annualisationContext;
	}

	// -----------------------------------------------------------------------
	// Accessors
	// -----------------------------------------------------------------------

	/**
	 * @return Computed annualisation factor.
	 */
	double getAnnualisationFactor() {
		// Unboxing a null field throws NullPointerException if this is called before any visit
		// method.
		return annualisationFactor;
	}

	/**
	 * @return Annualisation base needed to annualise value computed.
	 */
	int getAnnualisationBasis() {
		return annualisationBasis;
	}

	// -----------------------------------------------------------------------
	// No reference dates
	// -----------------------------------------------------------------------

	@Override
	public void visitElementary() {
		applyAdHocLogic(false);
	}

	@Override
	public void visitFromCreation() {
		// Weekend exclusion for end-of-month tests comes from the context here, while the
		// elementary and ad hoc visits pass false.
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitFromReferenceDate() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitAdHoc() {
		applyAdHocLogic(false);
	}

	@Override
	public void visitLifePeriod() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	// -----------------------------------------------------------------------
	// Short dated periods : unit days
	// -----------------------------------------------------------------------

	@Override
	public void visitOneDay() {
		// Fixed day counts feed the day logic; one week with nothing ignored gives 365 / 7 ≈ 52.14
		// with basis 365.
		applyDayLogic(1.0);
	}

	@Override
	public void visitOneWeek() {
		applyDayLogic(7.0);
	}

	@Override
	public void visitHalfMonth() {
		applyDayLogic(15.0);
	}

	// -----------------------------------------------------------------------
	// Monthly dated periods : unit months
	// -----------------------------------------------------------------------

	@Override
	public void visitOneMonth() {
		// A fixed month count feeds the month logic; three months give 12 / 3 = 4 with basis 12,
		// unless the period is partial or has days to ignore.
		applyMonthLogic(1.0, false);
	}

	@Override
	public void visitTwoMonths() {
		applyMonthLogic(2.0, false);
	}

	@Override
	public void visitThreeMonths() {
		applyMonthLogic(3.0, false);
	}

	@Override
	public void visitSixMonths() {
		applyMonthLogic(6.0, false);
	}

	@Override
	public void visitNineMonths() {
		applyMonthLogic(9.0, false);
	}

	// -----------------------------------------------------------------------
	// Relative dated periods
	// -----------------------------------------------------------------------

	@Override
	public void visitBeginOfMonth() {
		// Relative periods use month logic when the end date is a month end and day logic
		// otherwise.
		applyRelativePeriodLogic();
	}

	@Override
	public void visitQuarterToDate() {
		applyRelativePeriodLogic();
	}

	@Override
	public void visitBeginOfYear() {
		applyRelativePeriodLogic();
	}

	// -----------------------------------------------------------------------
	// Long dated periods : unit years
	// -----------------------------------------------------------------------

	@Override
	public void visitOneYear() {
		// A fixed year count gives 1 / years with basis 1; five years give 0.2.
		applyYearLogic(1.0);
	}

	@Override
	public void visitTwoYears() {
		applyYearLogic(2.0);
	}

	@Override
	public void visitThreeYears() {
		applyYearLogic(3.0);
	}

	@Override
	public void visitFourYears() {
		applyYearLogic(4.0);
	}

	@Override
	public void visitFiveYears() {
		applyYearLogic(5.0);
	}

	@Override
	public void visitSevenYears() {
		applyYearLogic(7.0);
	}

	@Override
	public void visitTwoWeeks() {
		// Two weeks sits among the year visits but uses day logic with 14 days.
		applyDayLogic(14.0);
	}

	@Override
	public void visitTenYears() {
		applyYearLogic(10.0);
	}

	@Override
	public void visitFifteenYears() {
		applyYearLogic(15.0);
	}

	@Override
	public void visitTwentyYears() {
		applyYearLogic(20.0);
	}

	// -----------------------------------------------------------------------
	// From free date v1 to v5
	// -----------------------------------------------------------------------

	@Override
	public void visitFromFreeDate1() {
		// Free-date periods follow the ad hoc rule, with weekend exclusion taken from the context.
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitFromFreeDate2() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitFromFreeDate3() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitFromFreeDate4() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	@Override
	public void visitFromFreeDate5() {
		applyAdHocLogic(annualisationContext.isExcludesWeekend());
	}

	// -----------------------------------------------------------------------
	// Other
	// -----------------------------------------------------------------------

	@Override
	public void visitUnknown(final int periodId) {
		// The period record's month count wins over its day count; if the record is missing or has
		// neither, the actual days between the dates are used.
		final ManagedObject periodMo = annualisationContext.getPeriodMoFinder().findPeriodMo(periodId);
		if (periodMo != null) {
			final Integer monthNumber = (Integer) periodMo.get((Field) TFrequencyType.MONTHS_NUMBER);
			if (monthNumber != null) {
				applyMonthLogic(monthNumber.intValue(), false);
				return;
			}
			final Integer daysNumber = (Integer) periodMo.get((Field) TFrequencyType.DAYS_NUMBER);
			if (daysNumber != null) {
				applyDayLogic(daysNumber.intValue());
				return;
			}
		}
		applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
	}

	// -----------------------------------------------------------------------
	// Internals
	// -----------------------------------------------------------------------

	/**
	 * Factor is derived from the month difference when both dates fall on month ends
	 * or on the same day of month, otherwise from the days count.
	 *
	 * @param excludeWeekends Used to determine if end of month has to exclude weekends or not.
	 */
	private void applyAdHocLogic(final boolean excludeWeekends) {
		// A partial period forces weekend exclusion in the month-end tests, whatever the caller
		// passed.
		boolean excWeekend = excludeWeekends;
		if(annualisationContext.isPartialPeriod(annualisationPeriod)) {
			excWeekend = true;
		}
		// Any days to ignore bypass month matching, so the day logic can subtract them.
		if(annualisationPeriod.getDayCountToIgnore() > 0) {
			applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
		} else {
			final int beginDayInMonth = DateUtils.getDayOfMonth(getBeginDate());
			final int endDayInMonth = DateUtils.getDayOfMonth(getEndDate());
			if (isEndOfMonth(getBeginDate(), excWeekend) && isEndOfMonth(getEndDate(), excWeekend)) {
				// Passing true stops applyMonthLogic from calling back into this method for
				// partial periods, which would otherwise recurse forever.
				applyMonthLogic(DateUtils.monthDifference(getBeginDate(), getEndDate()), true);
			} else if (beginDayInMonth == endDayInMonth &&
				!isEndOfMonth(getBeginDate(), excWeekend) &&
				!isEndOfMonth(getEndDate(), excWeekend)) {
				// Matching day of month away from month ends, such as the 15th to the 15th, also
				// counts as whole months.
				applyMonthLogic(DateUtils.monthDifference(getBeginDate(), getEndDate()), true);
			} else {
				applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
			}
		}
	}

	private void applyYearLogic(final double yearNumber) {
		// A partial period ignores the nominal year count and derives the factor from its actual
		// dates.
		if(annualisationContext.isPartialPeriod(annualisationPeriod)) {
			applyAdHocLogic(true);
		} else if(annualisationPeriod.getDayCountToIgnore() > 0) {
			applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
		} else {
			annualisationFactor = DoubleUtils.divide(1.0, yearNumber);
			annualisationBasis = 1;
		}
	}

	private void applyMonthLogic(
		final double monthNumber,
		final boolean comingFormAdHocLogic) {
		// Only direct month visits reroute partial periods; calls from the ad hoc rule set the
		// flag to avoid looping.
		if(annualisationContext.isPartialPeriod(annualisationPeriod) && !comingFormAdHocLogic) {
			applyAdHocLogic(true);
		} else if(annualisationPeriod.getDayCountToIgnore() > 0) {
			applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
		} else {
			annualisationFactor = DoubleUtils.divide(12.0, monthNumber);
			annualisationBasis = 12;
		}
	}

	private void applyDayLogic(final double dayNumber) {
		// When every day is ignored nothing remains, so factor and basis are set to 0 instead of
		// dividing by zero.
		if(dayNumber == annualisationPeriod.getDayCountToIgnore()) {
			annualisationFactor = 0d;
			annualisationBasis = 0;
		} else {
			// For example, 100 days with 10 ignored give 365 / 90 ≈ 4.06.
			annualisationFactor = DoubleUtils.divide(365.0, dayNumber - annualisationPeriod.getDayCountToIgnore());
			annualisationBasis = 365;
			// Partial periods with months to ignore switch to the 12 basis on the remaining months
			applyBase12ForLifePeriodsWithGap();
		}
	}

	private void applyRelativePeriodLogic() {
		// The month-end test here never excludes weekends, whatever the context says.
		if(isEndOfMonth(getEndDate(), false)) {
			applyMonthLogic(DateUtils.monthDifference(getBeginDate(), getEndDate()), false);
		} else {
			applyDayLogic(DateUtils.daysBetween(getBeginDate(), getEndDate()));
		}
	}

	private boolean isEndOfMonth(final Date date, final boolean excludeWeekends) {
		return DateUtils.isEndOfMonth(date, excludeWeekends);
	}

	private Date getBeginDate() {
		return annualisationPeriod.getBeginDate();
	}

	private Date getEndDate() {
		return annualisationPeriod.getEndDate();
	}

	private void applyBase12ForLifePeriodsWithGap() {
		int monthCountToIgnore = annualisationPeriod.getMonthCountToIgnore();
		int nbMonth = DateUtils.monthDifference(annualisationPeriod.getBeginDate(), annualisationPeriod.getEndDate());
		// When the remaining month count is zero, the day-based factor and basis set just before
		// are kept. For example, 14 months with 2 ignored give 12 / 12 = 1 with basis 12.
		if(
			annualisationContext.isPartialPeriod(annualisationPeriod) &&
			annualisationPeriod.getMonthCountToIgnore() > 0 &&
			// Monthly logic
			nbMonth - monthCountToIgnore != 0) {
			annualisationFactor = DoubleUtils.divide(12.0, nbMonth - monthCountToIgnore);
			annualisationBasis = 12;
		}
	}


}
