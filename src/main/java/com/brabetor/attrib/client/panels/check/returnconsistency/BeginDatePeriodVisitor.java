/*
 * Computes the start date of a return period ending at calculDate, with one method per frequency
 * kind of TFrequencyType.PeriodVisitor. A caller constructs it with the calculation date, the
 * portfolio and optionally the period row, calls one visit method through the visitor interface,
 * then reads getRealBeginDate. Relative periods step back from calculDate and are moved off
 * Sundays for portfolios not valued on Sunday. Fixed dates come straight from portfolio fields,
 * and four period kinds are rejected with InvalidCodeException.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Calendar;
import java.util.Date;

class BeginDatePeriodVisitor implements TFrequencyType.PeriodVisitor {


	private final Date calculDate;
	/**
	 * Null until a visit method runs; also null when the portfolio date field read by a visit is
	 * empty.
	 */
	private Date realBeginDate;
	private final ManagedObject portfMo;
	private final ManagedObject periodMo;


	BeginDatePeriodVisitor(Date calculDate, ManagedObject portfMo, ManagedObject portPeriod) {
		this.calculDate = calculDate;
		this.portfMo = portfMo;
		periodMo = portPeriod;
	}

	@Override
	public void visitElementary() {
		realBeginDate = calculDate;
	}

	@Override
	public void visitFromCreation() {
		// Creation and free dates are taken as stored, without the Sunday adjustment.
		realBeginDate = portfMo.get(PortfolioType.PORTF_CREATION_DATE);
	}

	@Override
	public void visitFromReferenceDate() {
		// Four kinds (from reference date, two weeks, ad hoc, life period) throw instead of
		// producing a begin date, so getRealBeginDate keeps its previous value.
		throw new InvalidCodeException("Unvalidate Period Id [From Reference Date] ");
	}

	@Override
	public void visitOneDay() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeDaysFromDate(calculDate, 1));
	}

	@Override
	public void visitOneWeek() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeDaysFromDate(calculDate, 7));
	}

	@Override
	public void visitHalfMonth() {
		// Anchors on the 15th of the month of calculDate, keeping its time of day; if calculDate
		// is before that anchor, the anchor moves back a month. Example: a calculDate on the 10th
		// gives the 15th of the previous month, and one on the 20th gives the 15th of the same
		// month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calculDate);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		realBeginDate = calendar.getTime();

		if (DateUtils.isBefore(calculDate, realBeginDate)) {
			realBeginDate = DateUtils.removeMonthsFromDate(realBeginDate, 1);
		}

		realBeginDate = removeDaysIfWeekEnd(realBeginDate);
	}

	@Override
	public void visitBeginOfMonth() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.getFirstDayOfMonth(calculDate));
	}

	@Override
	public void visitOneMonth() {
		// Month-based periods all use removeMonthsFromDate with the period length in months: one
		// year is 12, seven years 84, twenty years 240.
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 1));
	}

	@Override
	public void visitTwoMonths() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 2));
	}

	@Override
	public void visitThreeMonths() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 3));
	}

	@Override
	public void visitSixMonths() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 6));
	}

	@Override
	public void visitNineMonths() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 9));
	}

	@Override
	public void visitBeginOfYear() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.getFirstDayOfCurrentYear(calculDate));
	}

	@Override
	public void visitQuarterToDate() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.getLastDayOfLastQuarter(calculDate));
	}

	@Override
	public void visitOneYear() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 12));
	}

	@Override
	public void visitTwoYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 24));
	}

	@Override
	public void visitThreeYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 36));
	}

	@Override
	public void visitFourYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 48));
	}

	@Override
	public void visitFiveYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 60));
	}

	@Override
	public void visitSevenYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 84));
	}

	@Override
	public void visitTwoWeeks() {
		throw new InvalidCodeException("Unvalidate Period Id [Two Weeks] ");
	}

	@Override
	public void visitTenYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 120));
	}

	@Override
	public void visitFifteenYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 180));
	}

	@Override
	public void visitTwentyYears() {
		realBeginDate = removeDaysIfWeekEnd(DateUtils.removeMonthsFromDate(calculDate, 240));
	}

	@Override
	public void visitAdHoc() {
		throw new InvalidCodeException("Unvalidate Period Id [AdHoc] ");
	}

	@Override
	public void visitLifePeriod() {
		throw new InvalidCodeException("Unvalidate Period Id [Life Period] ");
	}

	@Override
	public void visitFromFreeDate1() {
		realBeginDate = portfMo.get(PortfolioType.FREE_DATE_1);
	}

	@Override
	public void visitFromFreeDate2() {
		realBeginDate = portfMo.get(PortfolioType.FREE_DATE_2);
	}

	@Override
	public void visitFromFreeDate3() {
		realBeginDate = portfMo.get(PortfolioType.FREE_DATE_3);
	}

	@Override
	public void visitFromFreeDate4() {
		realBeginDate = portfMo.get(PortfolioType.FREE_DATE_4);
	}

	@Override
	public void visitFromFreeDate5() {
		realBeginDate = portfMo.get(PortfolioType.FREE_DATE_5);
	}

	/**
	 * Fallback for period ids without a dedicated method. It starts at calculDate and subtracts
	 * the month count, then the day count, from the period row, skipping whichever is null.
	 * Example: months 3 and days null steps back three months, while a null periodMo returns
	 * calculDate unchanged. No Sunday adjustment is applied here.
	 */
	@Override
	public void visitUnknown(int periodId) {
		realBeginDate = calculDate;
		if (periodMo != null) {
			Integer months = periodMo.get(TFrequencyType.MONTHS_NUMBER);
			if (months != null) {
				realBeginDate = DateUtils.removeMonthsFromDate(realBeginDate, months);
			}
			Integer days = periodMo.get(TFrequencyType.DAYS_NUMBER);
			if (days != null) {
				realBeginDate = DateUtils.removeDaysFromDate(realBeginDate, days);
			}
		}
	}

	public Date getRealBeginDate() {
		return realBeginDate;
	}

	/**
	 * Only a Sunday is moved, back two days to Friday, and only when VALUATED_ON_SUNDAY is
	 * explicitly false. A null flag leaves the date as it is, and Saturdays are never adjusted.
	 */
	private Date removeDaysIfWeekEnd(Date date) {
		final Boolean valuateOnSunday = portfMo.get(PortfolioType.VALUATED_ON_SUNDAY);
		if (valuateOnSunday != null && !valuateOnSunday && DateUtils.isSunday(date)) {
			return DateUtils.removeDaysFromDate(date, 2);
		}
		return date;
	}

}
