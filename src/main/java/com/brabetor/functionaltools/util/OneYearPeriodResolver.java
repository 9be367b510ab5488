/*
 * Classifies a frequency period as shorter than one year, exactly one year or longer, once, while
 * the object is built. The constructor hands the period id to TFrequencyType.visit, which calls a
 * method of the inner visitor. Fixed frequencies set the result directly, date-driven ones compare
 * the begin and end dates, and ids the visitor does not know are looked up through the finder and
 * judged by their month or day count. isPeriodUnder1Y only reads the two resulting flags and lets
 * the caller's strategy decide the exact-one-year case.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.annualisation.AnnualisationPeriod;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

public class OneYearPeriodResolver {

	private final Date beginDate;
	private final Date endDate;
	private final CalculationPeriodFactory.PeriodMoFinder periodFinder;
	
	/**
	 * Each visitor method sets at most one of these to true; when both stay false the period
	 * counts as longer than one year.
	 */
	private boolean periodUnder1Y = false;
	private boolean periodIs1Y = false;
	
	private static final int ONE_YEAR_DAY_COUNT = 360;
	private static final int ONE_YEAR_MONTH_COUNT = 12;
	
	public OneYearPeriodResolver(AnnualisationPeriod annualisationPeriod, CalculationPeriodFactory.PeriodMoFinder periodMoFinder) {
		this(annualisationPeriod.getBeginDate(), annualisationPeriod.getEndDate(), annualisationPeriod.getPeriodId().intValue(), periodMoFinder);
	}
	
	public OneYearPeriodResolver(Date beginDate, Date endDate, int periodId, CalculationPeriodFactory.PeriodMoFinder periodMoFinder) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodFinder = periodMoFinder;
		
		// Runs last because the visitor reads beginDate, endDate and periodFinder, which must
		// already be assigned.
		TFrequencyType.visit(periodId, new LocalVisitor());
	}
	
	/**
	 * An exactly one-year period is answered by the strategy; any strategy the switch does not
	 * match falls through to periodUnder1Y, which is false in that case.
	 */
	public boolean isPeriodUnder1Y(CalculationPeriod.LimitCaseStrategy oneYearStrategy) {
		if(periodIs1Y) {
			switch(oneYearStrategy) {
			case ONE_YEAR_IS_ABOVE_LIMIT: return false;
			case ONE_YEAR_IS_UNDER_LIMIT: return true;
			}
		}
		return periodUnder1Y;
	}
	
	private class LocalVisitor implements TFrequencyType.PeriodVisitor {
		public void visitElementary() {
			periodUnder1Y = true;
		}
		
		public void visitFromCreation() {
			applyDateToDateRule();
		}
		
		public void visitFromReferenceDate() {
			applyDateToDateRule();
		}
		
		public void visitOneDay() {
			periodUnder1Y = true;
		}
		
		public void visitOneWeek() {
			periodUnder1Y = true;
		}
		
		public void visitHalfMonth() {
			periodUnder1Y = true;
		}
		
		public void visitBeginOfMonth() {
			periodUnder1Y = true;
		}
		
		public void visitOneMonth() {
			periodUnder1Y = true;
		}
		
		public void visitTwoMonths() {
			periodUnder1Y = true;
		}
		
		public void visitThreeMonths() {
			periodUnder1Y = true;
		}
		
		public void visitSixMonths() {
			periodUnder1Y = true;
		}
		
		public void visitNineMonths() {
			periodUnder1Y = true;
		}
		
		/**
		 * Under a year unless the end date is an end of year.
		 */
		public void visitBeginOfYear() {
			periodUnder1Y = !DateUtils.isEndOfYear(endDate);
		}
		
		public void visitQuarterToDate() {
			periodUnder1Y = true;
		}
		
		public void visitOneYear() {
			periodIs1Y = true;
		}
		
		public void visitTwoYears() {
			periodUnder1Y = false;
		}
		
		public void visitThreeYears() {
			periodUnder1Y = false;
		}
		
		public void visitFourYears() {
			periodUnder1Y = false;
		}
		
		public void visitFiveYears() {
			periodUnder1Y = false;
		}
		
		public void visitSevenYears() {
			periodUnder1Y = false;
		}
		
		public void visitTwoWeeks() {
			periodUnder1Y = true;
		}
		
		public void visitTenYears() {
			periodUnder1Y = false;
		}
		
		public void visitFifteenYears() {
			periodUnder1Y = false;
		}
		
		public void visitTwentyYears() {
			periodUnder1Y = false;
		}
		
		public void visitAdHoc() {
			applyDateToDateRule();
		}
		
		public void visitLifePeriod() {
			applyDateToDateRule();
		}
		
		public void visitFromFreeDate1() {
			applyDateToDateRule();
		}
		
		public void visitFromFreeDate2() {
			applyDateToDateRule();
		}
		
		public void visitFromFreeDate3() {
			applyDateToDateRule();
		}
		
		public void visitFromFreeDate4() {
			applyDateToDateRule();
		}
		
		public void visitFromFreeDate5() {
			applyDateToDateRule();
		}
		
		/**
		 * Month count, when present, wins over day count: 12 months gives exactly one year, 6
		 * gives under, 24 leaves both flags false. With no month count the day count is compared
		 * with ONE_YEAR_DAY_COUNT the same way, and with neither value the period counts as longer
		 * than a year.
		 */
		public void visitUnknown(int periodId) {
			ManagedObject periodMo = periodFinder.findPeriodMo(periodId);
			if(periodMo == null) {
				applyDateToDateRule();
				return;
			}
			Integer monthNumber = periodMo.get(TFrequencyType.MONTHS_NUMBER);
			if(monthNumber != null) {
				if(monthNumber.intValue() == ONE_YEAR_MONTH_COUNT) {
					periodIs1Y = true;
				} else if(monthNumber.intValue() < ONE_YEAR_MONTH_COUNT) {
					periodUnder1Y = true;
				}
				return;
			} else {
				Integer dayNumber = periodMo.get(TFrequencyType.DAYS_NUMBER);
				if(dayNumber != null) {
					if(dayNumber.intValue() == ONE_YEAR_DAY_COUNT) {
						periodIs1Y = true;
					} else if (dayNumber.intValue() < ONE_YEAR_DAY_COUNT) {
						periodUnder1Y = true;
					}
				}
			}
		}
		
		private void applyDateToDateRule() {
			// When both dates are month ends only whole months count, since comparing days of
			// month would misjudge months of different lengths, such as a begin on the 31st and an
			// end on the 30th.
			boolean useMonthCount = DateUtils.isEndOfMonth(beginDate) && DateUtils.isEndOfMonth(endDate);
			if (useMonthCount) {
				int monthCount = DateUtils.monthDifference(beginDate, endDate);
				if (ONE_YEAR_MONTH_COUNT == monthCount) {
					periodIs1Y = true;
				} else if (ONE_YEAR_MONTH_COUNT > monthCount) {
					periodUnder1Y = true;
				}
				
				return;
			}

			// Otherwise fewer than 12 months is under a year, and at exactly 12 the days of month
			// decide: begin day 15 with end day 10 is under, equal days is one year, and a later
			// end day, or more than 12 months, leaves both flags false.
			int monthCount = DateUtils.monthDifference(beginDate, endDate);
			if (ONE_YEAR_MONTH_COUNT > monthCount) {
				periodUnder1Y = true;
				return;
			}
			
			int dayOfMonthForBeginDate = DateUtils.getDayOfMonth(beginDate);
			int dayOfMonthForEndDate = DateUtils.getDayOfMonth(endDate);
			
			if ((ONE_YEAR_MONTH_COUNT == monthCount)
					&& (dayOfMonthForEndDate < dayOfMonthForBeginDate)) {
				periodUnder1Y = true;
				return;
			}

			if ((ONE_YEAR_MONTH_COUNT == monthCount)
					&& (dayOfMonthForEndDate == dayOfMonthForBeginDate)) {
				periodIs1Y = true;
			} 
		}
	}
	
	
}
