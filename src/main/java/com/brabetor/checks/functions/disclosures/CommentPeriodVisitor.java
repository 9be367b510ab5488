/*
 * Builds a list of month-end dates from a begin date up to an end date, for a frequency chosen
 * through the TFrequencyType.PeriodVisitor callbacks. The constructor moves a Calendar to the last
 * day of the begin date's month and may record it. Then one of the one-, two-, three- or six-month
 * or one-year visits steps that calendar forward, adding each month end reached. Every other visit
 * method throws InvalidDataException with an invalid-period message. Callers read the result
 * through getCandidateDates after a visit. The calendar and the list are instance state, so a
 * second visit continues from the last date the first one reached.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Visits frequency period and generates the list of month-end dates between the begin and end dates.
 * 
 * @see TFrequencyType.PeriodVisitor
 */
public class CommentPeriodVisitor implements TFrequencyType.PeriodVisitor {

	/**
	 * Cursor shared by the constructor and computeDates; it uses the default time zone and locale,
	 * and keeps the time of day of the begin date.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final Date endDate;
	/**
	 * Accumulates every generated date in order; getCandidateDates returns this same list, not a
	 * copy.
	 */
	private final List<Date> dates = new ArrayList<Date>();

	/**
	 * Constructor
	 * 
	 * @param beginDate
	 *            the beginning date for the generation
	 * @param endDate
	 *            the end date for the generation
	 */
	public CommentPeriodVisitor(final Date beginDate, final Date endDate) {
		// Upper limit for computeDates, which keeps stepping while the current date is strictly
		// before it.
		this.endDate = endDate;
		calendar.setTime(beginDate);
		// Only the day changes, so the time of day of beginDate is kept. A begin on day 15 of a
		// 31-day month moves to day 31.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// That month end is recorded only if it differs from beginDate as a whole instant. A begin
		// date that already falls on its month's last day is left out of the list.
		if (!calendar.getTime().equals(beginDate))
			dates.add(calendar.getTime());
	}

	/**
	 * Returns the list of candidate dates
	 * 
	 * @return the candidate dates list
	 */
	public List<Date> getCandidateDates() {
		// Empty unless the constructor recorded the first month end or a visit has run.
		return dates;
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitOneMonth()
	 */
	@Override
	public void visitOneMonth() {

		// Steps one month at a time. Each reached month end is added while the previous date is
		// before endDate.
		computeDates(Calendar.MONTH, 1);
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitTwoMonths()
	 */
	@Override
	public void visitTwoMonths() {

		// Steps two months at a time through computeDates.
		computeDates(Calendar.MONTH, 2);
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitThreeMonths()
	 */
	@Override
	public void visitThreeMonths() {

		// Steps three months at a time. From a begin on day 15 of January with an end on day 1 of
		// August, the list is the ends of January, April, July and October.
		computeDates(Calendar.MONTH, 3);
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitSixMonths()
	 */
	@Override
	public void visitSixMonths() {

		// Steps six months at a time through computeDates.
		computeDates(Calendar.MONTH, 6);
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitOneYear()
	 */
	@Override
	public void visitOneYear() {

		// Steps one calendar year at a time. The month-end reset still applies, so an end of
		// February moves to day 29 when the new year has one.
		computeDates(Calendar.YEAR, 1);
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitNineMonths()
	 */
	@Override
	public void visitNineMonths() {
		// Each rejecting callback puts a fixed value under ID in the message, and no two of these
		// callbacks use the same value.
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 113));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitBeginOfYear()
	 */
	@Override
	public void visitBeginOfYear() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 110));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitQuarterToDate()
	 */
	@Override
	public void visitQuarterToDate() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 118));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitTwoYears()
	 */
	@Override
	public void visitTwoYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 106));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitThreeYears()
	 */
	@Override
	public void visitThreeYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 107));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFourYears()
	 */
	@Override
	public void visitFourYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 114));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFiveYears()
	 */
	@Override
	public void visitFiveYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 108));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitSevenYears()
	 */
	@Override
	public void visitSevenYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 124));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitTwoWeeks()
	 */
	@Override
	public void visitTwoWeeks() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 11));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitTenYears()
	 */
	@Override
	public void visitTenYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 112));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFifteenYears()
	 */
	@Override
	public void visitFifteenYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 125));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitTwentyYears()
	 */
	@Override
	public void visitTwentyYears() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 126));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitAdHoc()
	 */
	@Override
	public void visitAdHoc() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 117));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitLifePeriod()
	 */
	@Override
	public void visitLifePeriod() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 127));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromFreeDate1()
	 */
	@Override
	public void visitFromFreeDate1() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 119));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromFreeDate2()
	 */
	@Override
	public void visitFromFreeDate2() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 128));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromFreeDate3()
	 */
	@Override
	public void visitFromFreeDate3() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 121));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromFreeDate4()
	 */
	@Override
	public void visitFromFreeDate4() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 122));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromFreeDate5()
	 */
	@Override
	public void visitFromFreeDate5() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 123));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromCreation()
	 */
	@Override
	public void visitFromCreation() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 109));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitFromReferenceDate()
	 */
	@Override
	public void visitFromReferenceDate() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 116));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitElementary()
	 */
	@Override
	public void visitElementary() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", -3));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitOneDay()
	 */
	@Override
	public void visitOneDay() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 115));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitOneWeek()
	 */
	@Override
	public void visitOneWeek() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 100));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitHalfMonth()
	 */
	@Override
	public void visitHalfMonth() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 14));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitBeginOfMonth()
	 */
	@Override
	public void visitBeginOfMonth() {
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", 111));
	}

	/**
	 * @see com.brabetor.metamodel.typology.TFrequencyType.PeriodVisitor#visitUnknown(int)
	 */
	@Override
	public void visitUnknown(final int frequencyId) {
		// Unlike the other rejections, this passes the frequency id it received under ID.
		throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", frequencyId));
	}

	// Compute the dates between begin an end date
	// for the given frequency
	private void computeDates(final int calendarField, final int amount) {
		// Starts from wherever the calendar stands, which is the constructor's month end or the
		// last date of an earlier visit.
		Date date = calendar.getTime();
		// The test runs before each step. The date added last is therefore the first month end on
		// or after endDate, and it can pass it, as the October date in the three-month example
		// shows.
		while (date.before(endDate)) {
			// Calendar clamps the day when the target month is shorter. One month after the 31st
			// of January lands on February's last day.
			calendar.add(calendarField, amount);
			// we take the last day of the month
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			// The reset to the month's last day also matters on the way up. One month after the
			// 30th of April lands on the 30th of May, and the reset moves it to the 31st.
			date = calendar.getTime();
			dates.add(date);
		}
	}
}
// vim: set et nowrap sw=4 sts=4 ts=4 :
