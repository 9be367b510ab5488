/*
 * Builds AnnualisationPeriod objects through AnnualisationPeriodBuilder, and can pick each date
 * from a real or a theoretical value based on the frequency type behind the period id. The
 * six-argument builder passes the real dates through unchanged for partial periods. Otherwise it
 * creates one DateProvider for the begin date and one for the end date. Each provider asks
 * TFrequencyType.visit to call back exactly one of its visit methods, and that callback stores
 * either the real or the theoretical date as the effective date.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

public class AnnualisationPeriodFactory {

	/*
	 * miscellaneous creation methods
	 */
	public static AnnualisationPeriod createPeriod(Date pBeginDate, Date pEndDate, Integer pPeriodId) {
		// Calls get() straight on the builder, without the determine1YThreshold step that
		// AnnualisatorWithOneYearThreshold applies before building.
		return builder(pBeginDate, pEndDate, pPeriodId).get();
	}

	public static AnnualisationPeriodBuilder builder(Date beginDate, Date endDate, Integer periodId) {
		return new AnnualisationPeriodBuilder(beginDate, endDate, periodId);
	}

	/**
	 * With partialPeriods true, both theoretical dates are ignored. The int periodId is boxed
	 * before it is passed on, so neither path produces a null id.
	 */
	public static AnnualisationPeriodBuilder builder(Date realBeginDate, Date realEndDate, Date theoreticalBeginDate, Date theoreticalEndDate, int periodId, boolean partialPeriods) {
		if (partialPeriods) {
			return builder(realBeginDate, realEndDate, Integer.valueOf(periodId));
		}
		// the period type decides whether the real or the theoretical dates are used
		return builder(new DateProvider(realBeginDate, theoreticalBeginDate, periodId).getEffectiveDate(), new DateProvider(realEndDate, theoreticalEndDate, periodId).getEffectiveDate(),
				Integer.valueOf(periodId));
	}

	/*
	 * private class (date switcher)
	 */
	private static class DateProvider implements TFrequencyType.PeriodVisitor {

		private final Date realDate;
		private final Date theoreticalDate;
		private final int periodId;
		/**
		 * Not final and only assigned inside a visit callback, so it stays null until
		 * getEffectiveDate has run the visit.
		 */
		private Date effectiveDate;

		private DateProvider(Date realDate, Date theoreticalDate, int periodId) {
			this.realDate = realDate;
			this.theoreticalDate = theoreticalDate;
			this.periodId = periodId;
		}

		@Override
		public void visitElementary() {
			// Fixed-length frequencies such as elementary, day, week, month and year spans keep
			// the real date.
			setToRealDate();
		}

		@Override
		public void visitFromCreation() {
			// Frequencies anchored on a start point use the theoretical date: creation, reference
			// date, begin of month, quarter or year, ad hoc, life period and the free dates.
			setToTheoreticalDate();
		}

		@Override
		public void visitFromReferenceDate() {
			setToTheoreticalDate();
		}

		@Override
		public void visitOneDay() {
			setToRealDate();
		}

		@Override
		public void visitOneWeek() {
			setToRealDate();
		}

		@Override
		public void visitHalfMonth() {
			setToRealDate();
		}

		@Override
		public void visitBeginOfMonth() {
			setToTheoreticalDate();
		}

		@Override
		public void visitQuarterToDate() {
			setToTheoreticalDate();
		}

		@Override
		public void visitBeginOfYear() {
			setToTheoreticalDate();
		}

		@Override
		public void visitOneMonth() {
			setToRealDate();
		}

		@Override
		public void visitTwoMonths() {
			setToRealDate();
		}

		@Override
		public void visitThreeMonths() {
			setToRealDate();
		}

		@Override
		public void visitSixMonths() {
			setToRealDate();
		}

		@Override
		public void visitNineMonths() {
			setToRealDate();
		}

		@Override
		public void visitOneYear() {
			setToRealDate();
		}

		@Override
		public void visitTwoYears() {
			setToRealDate();
		}

		@Override
		public void visitThreeYears() {
			setToRealDate();
		}

		@Override
		public void visitFourYears() {
			setToRealDate();
		}

		@Override
		public void visitFiveYears() {
			setToRealDate();
		}

		@Override
		public void visitSevenYears() {
			setToRealDate();
		}

		@Override
		public void visitTwoWeeks() {
			setToRealDate();
		}

		@Override
		public void visitTenYears() {
			setToRealDate();
		}

		@Override
		public void visitFifteenYears() {
			setToRealDate();
		}

		@Override
		public void visitTwentyYears() {
			setToRealDate();
		}

		@Override
		public void visitAdHoc() {
			setToTheoreticalDate();
		}

		@Override
		public void visitLifePeriod() {
			setToTheoreticalDate();
		}

		@Override
		public void visitFromFreeDate1() {
			setToTheoreticalDate();
		}

		@Override
		public void visitFromFreeDate2() {
			setToTheoreticalDate();
		}

		@Override
		public void visitFromFreeDate3() {
			setToTheoreticalDate();
		}

		@Override
		public void visitFromFreeDate4() {
			setToTheoreticalDate();
		}

		@Override
		public void visitFromFreeDate5() {
			setToTheoreticalDate();
		}

		@Override
		public void visitUnknown(int periodId) {
			// Any id the frequency typology does not recognise also falls back to the theoretical
			// date.
			setToTheoreticalDate();
		}

		private void setToRealDate() {
			effectiveDate = realDate;
		}

		private void setToTheoreticalDate() {
			effectiveDate = theoreticalDate;
		}

		/**
		 * Runs the visit before every read, so calling it again redoes the dispatch rather than
		 * reusing a cached choice.
		 */
		private Date getEffectiveDate() {
			TFrequencyType.visit(periodId, this);
			return effectiveDate;
		}

	}

}
