package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Arrays;
import java.util.List;

/**
 * Util class contains useful method for metaModel entity {@link TFrequencyType}
 * 
 */
public class TFrequencyUtils {

	@SuppressWarnings("boxing")
	public static boolean isKIIDCompliant(Integer periodId) {
		// Only period id 108 passes. A null id returns false rather than throwing.
		return Integer.valueOf(108).equals(periodId);
	}

	public static boolean isFrequencySet(ManagedObject frequencyMo) {
		if (frequencyMo == null) {
			return false;
		}
		// The ID is unboxed without a null check, so an object without an ID throws
		// NullPointerException. Only an object is tested for null here, whereas the Integer
		// overload also tolerates a null id. -1 marks a frequency that is not set.
		return -1 != ((Integer) frequencyMo.get((Field) TFrequencyType.ID)).intValue();
	}

	public static boolean isFrequencySet(Integer frequencyId) {
		if (frequencyId == null) {
			return false;
		}
		return -1 != frequencyId.intValue();
	}

	/**
	 * Check if valuationFrequency is compatible with calculationFrequency
	 * 
	 * @param valuationFrequencyMo
	 * @param calculFrequencyMo
	 * @return boolean
	 */
	public static boolean isValidFrequency(ManagedObject valuationFrequencyMo, ManagedObject calculFrequencyMo) {
		// Both arguments must be non-null and carry ID, DAYS_NUMBER and MONTHS_NUMBER values that
		// getFrequencyValue can unbox. A null ID throws NullPointerException during unboxing.
		// Equal values count as valid.
		return getFrequencyValue(valuationFrequencyMo) <= getFrequencyValue(calculFrequencyMo);
	}

	/**
	 * Get highest frequency between frequencyComparedMo and frequencyMo
	 * 
	 * @param frequencyComparedMo
	 * @param frequencyMo
	 * @return ManagedObject
	 */
	public static ManagedObject highestFrequency(ManagedObject frequencyComparedMo, ManagedObject frequencyMo) {
		// A frequency with a null or negative DAYS_NUMBER is never compared. If the first argument
		// has such a value, the second is returned unchecked, even when its own day count is also
		// null or negative. If only the second has one, the first is returned.
		if (frequencyComparedMo.get((Field) TFrequencyType.DAYS_NUMBER) != null
				&& (Integer)frequencyComparedMo.get((Field) TFrequencyType.DAYS_NUMBER) >= 0) {
			if (frequencyMo.get((Field) TFrequencyType.DAYS_NUMBER) != null
					&& (Integer)frequencyMo.get((Field) TFrequencyType.DAYS_NUMBER) >= 0) {
				// Ties go to frequencyComparedMo, because the test is <= rather than <. Callers
				// that pass the same frequency twice always get the first argument back.
				if (getFrequencyValue(frequencyComparedMo) <= getFrequencyValue(frequencyMo)) {
					return frequencyComparedMo;
				}
				return frequencyMo;
			}
			return frequencyComparedMo;
		}
		return frequencyMo;
	}

	/**
	 * Calculate the "numeric equivalent" of the frequency for comparison
	 * purpose
	 * 
	 * @param frequencyMo
	 * @return value of the frequency
	 */
	private static int getFrequencyValue(ManagedObject frequencyMo) {
		FrequencyVisitorComparator frequencyVisitorComparator = new FrequencyVisitorComparator();
		// Set the required attributes of the frequencyVisitorComparator
		frequencyVisitorComparator.setDayCount((Integer) frequencyMo.get((Field) TFrequencyType.DAYS_NUMBER));
		frequencyVisitorComparator.setMonthCount((Integer) frequencyMo.get((Field) TFrequencyType.MONTHS_NUMBER));
		// Then visit
		TFrequencyType.visit(((Integer) frequencyMo.get((Field) TFrequencyType.ID)).intValue(),
				frequencyVisitorComparator);
		return frequencyVisitorComparator.getValue();
	}

	/**
	 * Get a list of all standard periods
	 * 
	 * @return the list of periods
	 */
	public static List<Integer> getAllStandardPeriods() {
		// The returned list is fixed-size, so add or remove throws UnsupportedOperationException,
		// and the order is kept as written.
		return Arrays.asList(new Integer[] { -3, 115, 100, 11, 14, 101, 102, 103, 104, 113, 105, 106, 107, 114, 108,
				124, 112, 125, 126, 118, 110, 111, 109, 116, 117, 119, 128, 121, 122, 123 });
	}

	/**
	 * Get if a period is attribution period
	 * 
	 * @param periodMo
	 * @return true if period is attribution period
	 */
	public static boolean isAttributionPeriod(ManagedObject periodMo) {
		if (periodMo == null) {
			return false;
		}
		Integer periodId = (Integer) periodMo.get((Field) TFrequencyType.ID);
		if (periodId == null) {
			return false;
		}
		// Check first if is period
		if (Boolean.TRUE.equals(periodMo.get((Field) TFrequencyType.IS_PERIOD))) {
			AttributionPeriodVisitor visitor = new AttributionPeriodVisitor();
			TFrequencyType.visit(periodId.intValue(), visitor);
			return visitor.isAttrib;
		}
		return false;
	}

	/**
	 * Is this mo a period
	 * 
	 * @param periodMo
	 * @return boolean
	 */
	public static boolean isPeriod(ManagedObject periodMo) {
		if (periodMo == null) {
			return false;
		}

		Integer periodId = (Integer) periodMo.get((Field) TFrequencyType.ID);
		if (periodId == null) {
			return false;
		}
		return Boolean.TRUE.equals(periodMo.get((Field) TFrequencyType.IS_PERIOD));
	}

	/**
	 * Get approximate day count corresponding to the period
	 * 
	 * @param periodId
	 * @return the day count
	 */
	@SuppressWarnings({ "boxing", "autoboxing" })
	public static int getApproxDayCount(Integer periodId) {
		if (periodId == null) {
			return 0;
		}
		AttributionPeriodVisitor visitor = new AttributionPeriodVisitor();
		// There is no IS_PERIOD check here, so any id is dispatched to the period visitor. Ids the
		// visitor does not override keep the initial count of 0, and visitUnknown gives 1000.
		TFrequencyType.visit(periodId.intValue(), visitor);
		return visitor.approxDayCount;
	}
	
	public static boolean isNavFrequency(Integer frequencyId) {
		if (frequencyId == null) {
			return false;
		}
		// A one-element array is used because the anonymous visitor can only capture effectively
		// final locals, yet must set the result.
		final boolean[] isAcceptable = { false };
		TFrequencyType.visit(frequencyId.intValue(), new TFrequencyType.FrequencyVisitor() {

			public void visitElementary() {
				isAcceptable[0] = true;

			}

			public void visitDaily() {
			}

			public void visitWeekly() {
				isAcceptable[0] = true;
			}

			public void visitTwiceAMonth() {
			}

			public void visitMonthly() {
				isAcceptable[0] = true;

			}

			public void visitBiMonthly() {
			}

			public void visitQuarterly() {
			}

			public void visitHalfYearly() {
			}

			public void visitAnnually() {
			}

			public void visitInFine() {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void visitMonthEnds() {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void visitQuarterEnds() {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void visitYearEnds() {
			}

			public void visitUnknown(int missingId) {
			}

			public boolean isAcceptable() {
				return isAcceptable[0];
			}

		});
		
		return isAcceptable[0];
	}

	/**
	 * Get if period is a risk period
	 * 
	 * @param periodId
	 * @return true if period is a risk period
	 */
	public static boolean isRiskPeriod(Integer periodId) {
		if (periodId == null) {
			return false;
		}
		RiskPeriodVisitor visitor = new RiskPeriodVisitor();
		TFrequencyType.visit(periodId.intValue(), visitor);
		return visitor.isRisk;
	}

	/**
	 * Get if period is a multi-factor risk period
	 * 
	 * @param periodId
	 * @return true if period is a multi-factor risk period
	 */
	public static boolean isRiskMultiFactorPeriod(Integer periodId) {
		if (periodId == null) {
			return false;
		}
		RiskMultiFactorPeriodVisitor visitor = new RiskMultiFactorPeriodVisitor();
		TFrequencyType.visit(periodId.intValue(), visitor);
		return visitor.isRiskMultiFactor;
	}

	/**
	 * To check if frequency could be used in calculation engine
	 * 
	 * @param frequencyId
	 * @return true if is a compatible frequency
	 */
	public static boolean isCalculationFrequency(Integer frequencyId) {
		// A frequency id of -1 (no frequency) counts as usable by the calculation engine. The GIPS
		// variant below does not accept it.
		return isFrequencyDaily(frequencyId) || isFrequencyWeekly(frequencyId) || isFrequencyMonthly(frequencyId)
				|| isFrequencyQuarterly(frequencyId) || isNoFrequency(frequencyId);
	}

	/**
	 * To check if frequency could be used for a gips composite calculation
	 * 
	 * @param frequencyId
	 * @return true if is a compatible frequency
	 */
	public static boolean isGipsCalculationFrequency(Integer frequencyId) {
		return isFrequencyDaily(frequencyId) || isFrequencyWeekly(frequencyId) || isFrequencyMonthly(frequencyId);
	}

	/**
	 * To check if frequency_id is monthly
	 * 
	 * @param frequencyId
	 * @return true if is monthly frequency
	 */
	@SuppressWarnings("boxing")
	public static boolean isFrequencyMonthly(Integer frequencyId) {
		return IntegerUtils.equals(3, frequencyId);
	}

	/**
	 * To check if frequency_id is daily
	 * 
	 * @param frequencyId
	 * @return true if is daily frequency
	 */
	@SuppressWarnings("boxing")
	public static boolean isFrequencyDaily(Integer frequencyId) {
		return IntegerUtils.equals(1, frequencyId);
	}

	/**
	 * To check if frequency_id is weekly
	 * 
	 * @param frequencyId
	 * @return true if is weekly frequency
	 */
	@SuppressWarnings("boxing")
	public static boolean isFrequencyWeekly(Integer frequencyId) {
		return IntegerUtils.equals(2, frequencyId);
	}

	/**
	 * To check if there is no frequency
	 * 
	 * @param frequencyId
	 * @return true if there is no frequency
	 */
	@SuppressWarnings("boxing")
	private static boolean isNoFrequency(Integer frequencyId) {
		return IntegerUtils.equals(-1, frequencyId);
	}

	/**
	 * To check if frequency_id is quarterly
	 * 
	 * @param frequencyId
	 * @return true if is quarterly frequency
	 */
	@SuppressWarnings("boxing")
	public static boolean isFrequencyQuarterly(Integer frequencyId) {
		return IntegerUtils.equals(5, frequencyId);
	}

	/**
	 * To check if frequency_id is end of quarter
	 * 
	 * @param frequencyId
	 * @return true if is end of quarter frequency
	 */
    @SuppressWarnings("boxing")
    public static boolean isQuarterEnds(Integer frequencyId) {
        return IntegerUtils.equals(21, frequencyId);
    }

    /**
     * To check if frequency_id is MonthEnds
     * 
     * @param frequencyId
     * @return true if is MonthEnds frequency
     */
    @SuppressWarnings("boxing")
    public static boolean isMonthEnds(Integer frequencyId) {
        return IntegerUtils.equals(22, frequencyId);
    }

    /**
	 * Inner class that handles period calls
	 * 
	 */
	private static class AttributionPeriodVisitor extends AbstractEmptyPeriodVisitor {
		private boolean isAttrib = false;
		/**
		 * This defaults to 0 for periods the visitor does not override, and isAttrib stays false
		 * for them.
		 */
		private Integer approxDayCount = 0;

		@Override
		public void visitElementary() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_ELEMENTARY.getDayCount();
		}

		@Override
		public void visitFromCreation() {
			isAttrib = true;
			// These fixed counts rank open-ended periods above every rolling period: from creation
			// (10000) above ad hoc (4000), and ad hoc above unknown (1000).
			approxDayCount = 10000;
		}

		@Override
		public void visitOneWeek() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_1_WEEK.getDayCount();
		}

		@Override
		public void visitBeginOfMonth() {
			isAttrib = true;
			// "Since the beginning" periods take one day less than the full rolling span, which
			// makes them rank just below it. For example, if MO_1_MONTH reports 30 days,
			// begin-of-month gives 29.
			approxDayCount = TFrequencyInstances.Period.MO_1_MONTH.getDayCount().intValue() - 1;
		}

		@Override
		public void visitHalfMonth() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_HALF_MONTH.getDayCount().intValue();
		}

		@Override
		public void visitOneMonth() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_1_MONTH.getDayCount();
		}

		@Override
		public void visitTwoMonths() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_2_MONTHS.getDayCount();
		}

		@Override
		public void visitThreeMonths() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_3_MONTHS.getDayCount();
		}

		@Override
		public void visitSixMonths() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_6_MONTHS.getDayCount();
		}

		@Override
		public void visitNineMonths() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_9_MONTHS.getDayCount();
		}

		@Override
		public void visitBeginOfYear() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_1_YEAR_ROLLING.getDayCount().intValue() - 1;
		}

		@Override
		public void visitQuarterToDate() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_3_MONTHS.getDayCount().intValue() - 1;
		}

		@Override
		public void visitOneYear() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_1_YEAR_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitTwoYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_2_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitThreeYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_3_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitFourYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_4_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitFiveYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_5_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitSevenYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_7_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitTenYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_10_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitFifteenYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_15_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitTwentyYears() {
			isAttrib = true;
			approxDayCount = TFrequencyInstances.Period.MO_20_YEARS_ROLLING.getDayCount().intValue();
		}

		@Override
		public void visitAdHoc() {
			isAttrib = true;
			approxDayCount = 4000;
		}

		@Override
		public void visitUnknown(int periodId) {
			isAttrib = true;
			approxDayCount = 1000;
		}

	}

	/**
	 * Inner class that handles period calls
	 * 
	 */
	private static class RiskPeriodVisitor extends AbstractEmptyPeriodVisitor {
		private boolean isRisk;

		@Override
		public void visitOneMonth() {
			isRisk = true;
		}

		@Override
		public void visitThreeMonths() {
			isRisk = true;
		}

		@Override
		public void visitSixMonths() {
			isRisk = true;
		}

		@Override
		public void visitOneYear() {
			isRisk = true;
		}

		@Override
		public void visitTwoYears() {
			isRisk = true;
		}

		@Override
		public void visitThreeYears() {
			isRisk = true;
		}

		@Override
		public void visitAdHoc() {
			isRisk = true;
		}

	}

	/**
	 * Inner class that handles period call
	 * 
	 */
	private static class RiskMultiFactorPeriodVisitor extends AbstractEmptyPeriodVisitor {
		private boolean isRiskMultiFactor;

		@Override
		public void visitOneMonth() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitThreeMonths() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitSixMonths() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitOneYear() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitTwoYears() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitThreeYears() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitFiveYears() {
			isRiskMultiFactor = true;
		}

		@Override
		public void visitAdHoc() {
			isRiskMultiFactor = true;
		}

	}
}
