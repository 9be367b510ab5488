/*
 * Computes the begin date of a history window that ends at a fixed end date, with one visit method
 * per period kind. Callers pass the visitor to a period visit, then read getBeginDate and
 * isInception. Fixed spans subtract days or months from the end date, with year spans given as
 * multiples of twelve months. Begin-of-month and begin-of-year move the end date back to the first
 * day of its month or year.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;

import java.util.Calendar;
import java.util.Date;

public class HistoryPeriodVisitor extends AbstractEmptyPeriodVisitor {
	private final Date endDate;
	/**
	 * Stays null until a visit sets it; the from-creation case never sets it and flags inception
	 * instead.
	 */
	private Date beginDate = null;
	private boolean isInception = false;

	/*
	 * CONSTRUCTORS
	 ***************************************************************************/
	public HistoryPeriodVisitor(Date endDate) {
		this.endDate = endDate;
	}

	/*
	 * PUBLIC PROTOTYPE
	 ***************************************************************************/
	public Date getBeginDate() {
		return beginDate;
	}

	public boolean isInception() {
		return isInception ;
	}

	@Override
	public void visitFromCreation() {
		// No begin date exists here, so callers must check isInception before relying on
		// getBeginDate.
		isInception = true;
	}

	@Override
	public void visitOneDay() {
		beginDate = DateUtils.removeDaysFromDate(endDate, 1);
	}

	@Override
	public void visitOneWeek() {
		beginDate = DateUtils.removeDaysFromDate(endDate, 7);
	}

	@Override
	public void visitHalfMonth() {
		beginDate = DateUtils.removeDaysFromDate(endDate, 15);
	}

	@Override
	public void visitBeginOfMonth() {
		// Only the day field changes, so the month, year and time of day of endDate carry over; an
		// end date late in a month gives the first of that month at the same time.
		Calendar calendar = DateUtils.getCalendar();
		calendar.setTime(endDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		beginDate = calendar.getTime();
	}

	@Override
	public void visitOneMonth() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 1);
	}

	@Override
	public void visitTwoMonths() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 2);
	}

	@Override
	public void visitThreeMonths() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 3);
	}

	@Override
	public void visitSixMonths() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 6);
	}

	@Override
	public void visitNineMonths() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 9);
	}

	@Override
	public void visitBeginOfYear() {
		Calendar calendar = DateUtils.getCalendar();
		calendar.setTime(endDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar months are zero-based, so 0 is January; with the day already set to 1, the
		// result is the first day of endDate's year.
		calendar.set(Calendar.MONTH, 0);
		beginDate = calendar.getTime();
	}

	@Override
	public void visitQuarterToDate() {
		// Unlike the other to-date cases, this one hands the computation to DateUtils instead of
		// editing a Calendar.
		beginDate = DateUtils.getLastDayOfLastQuarter(endDate);
	}

	@Override
	public void visitOneYear() {
		// Years go through removeMonthsFromDate, here 12 months; the longer spans below use 24 up
		// to 240 in the same way.
		beginDate = DateUtils.removeMonthsFromDate(endDate, 12);
	}

	@Override
	public void visitTwoYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 24);
	}

	@Override
	public void visitThreeYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 36);
	}

	@Override
	public void visitFourYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 48);
	}

	@Override
	public void visitFiveYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 60);
	}

	@Override
	public void visitSevenYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 84);
	}

	@Override
	public void visitTwoWeeks() {
		beginDate = DateUtils.removeDaysFromDate(endDate, 14);
	}

	@Override
	public void visitTenYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 120);
	}

	@Override
	public void visitFifteenYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 180);
	}

	@Override
	public void visitTwentyYears() {
		beginDate = DateUtils.removeMonthsFromDate(endDate, 240);
	}

}
