/*
 * Holds the dates, period id, one-year flag, the day and month counts to ignore and the
 * annualisable flag. All fields are final and set only in the constructor, and the Date objects
 * are stored as given, without copying.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

class DefaultAnnualisationPeriod implements AnnualisationPeriod {

	private final Date beginDate;
	private final Date endDate;
	private final Integer periodId;
	/**
	 * Subtracted from the day count by the actual and 30/360 conventions before dividing.
	 */
	private final int dayCountToIgnore;
	private final int monthCountToIgnore;
	private final boolean canBeAnnualised;
	private final boolean isPeriodUnder1Y;

	/**
	 * The one-year flag is the fourth argument, ahead of the counts, unlike the field order.
	 */
	DefaultAnnualisationPeriod(Date beginDate, Date endDate, Integer periodId, boolean isPeriodUnder1Y, int dayCountToIgnore, int monthCountToIgnore, boolean canBeAnnualised) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodId = periodId;
		this.isPeriodUnder1Y = isPeriodUnder1Y;
		this.dayCountToIgnore = dayCountToIgnore;
		this.monthCountToIgnore = monthCountToIgnore;
		this.canBeAnnualised = canBeAnnualised;
	}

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

	@Override
	public String toString() {
		// Shows only the two dates, so periods that differ in id or flags print the same.
		return "[" + DateUtils.format(beginDate) + ", " + DateUtils.format(endDate) + "]";
	}
}
