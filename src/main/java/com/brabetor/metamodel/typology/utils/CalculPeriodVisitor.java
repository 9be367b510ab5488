/*
 * Maps each visited period to a calculation level kept in the mutable level field, which
 * CalculPeriodFilter reads through getLevel right after calling TFrequencyType.visit with this
 * visitor. Built-in periods get fixed levels: elementary, one week, half month, two weeks and
 * begin of month are external performance; one day and ad hoc are errors; every other built-in
 * period is indicator. Ids not known to TFrequencyType are looked up in the frequency objects
 * given at construction and resolved to a client level. Every visit method here overwrites level,
 * so the value describes only the latest visit, and one instance should not serve concurrent
 * visits.
 */
package com.brabetor.metamodel.typology.utils;

import static com.brabetor.metamodel.typology.utils.CalculPeriodFilter.CLIENT_EXTERNAL_PERF_LEVEL;
import static com.brabetor.metamodel.typology.utils.CalculPeriodFilter.CLIENT_INDICATOR_LEVEL;
import static com.brabetor.metamodel.typology.utils.CalculPeriodFilter.ERROR_LEVEL;
import static com.brabetor.metamodel.typology.utils.CalculPeriodFilter.EXTERNAL_PERF_LEVEL;
import static com.brabetor.metamodel.typology.utils.CalculPeriodFilter.INDICATOR_LEVEL;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.List;

/**
 * Period visitor computing the calculation level of the visited period.
 *
 */
public class CalculPeriodVisitor implements TFrequencyType.PeriodVisitor {

	/**
	 * Starts at ERROR_LEVEL, so calling getLevel before any visit reports the period as not
	 * acceptable; protected so subclasses can assign it.
	 */
	protected int level = ERROR_LEVEL;
	/**
	 * Held by reference, not copied, and read only by visitUnknown, so later changes to the
	 * caller's list affect lookups.
	 */
	private final List<ManagedObject> frequencyMos;

	public CalculPeriodVisitor(List<ManagedObject> frequencyMos) {
		this.frequencyMos = frequencyMos;
	}

	/**
	 * Returns the result of the most recent visit on this instance.
	 */
	public int getLevel() {
		return level;
	}

	@Override
	public void visitElementary() {
		level = EXTERNAL_PERF_LEVEL;
	}

	@Override
	public void visitAdHoc() {
		level = ERROR_LEVEL;
	}

	@Override
	public void visitLifePeriod() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromFreeDate1() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromFreeDate2() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromFreeDate3() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromFreeDate4() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromFreeDate5() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitOneDay() {
		level = ERROR_LEVEL;
	}

	@Override
	public void visitFromCreation() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFromReferenceDate() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitOneWeek() {
		level = EXTERNAL_PERF_LEVEL;
	}

	@Override
	public void visitHalfMonth() {
		level = EXTERNAL_PERF_LEVEL;
	}

	@Override
	public void visitTwoWeeks() {
		level = EXTERNAL_PERF_LEVEL;
	}

	@Override
	public void visitBeginOfMonth() {
		level = EXTERNAL_PERF_LEVEL;
	}

	@Override
	public void visitBeginOfYear() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitQuarterToDate() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitOneMonth() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitTwoMonths() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitThreeMonths() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitSixMonths() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitNineMonths() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitOneYear() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitTwoYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitThreeYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFourYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFiveYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitSevenYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitTenYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitFifteenYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitTwentyYears() {
		level = INDICATOR_LEVEL;
	}

	@Override
	public void visitUnknown(int periodId) {
		// If no frequency object has this id, the level stays at ERROR_LEVEL.
		level = ERROR_LEVEL;
		// The first object whose ID equals periodId decides the level; the break below makes any
		// later object with the same id ignored.
		for (ManagedObject mo : frequencyMos) {
			if (periodId != mo.get(TFrequencyType.ID)) {
				continue;
			}

			// A matching object whose IS_PERIOD is false or null yields ERROR_LEVEL.
			if (Boolean.TRUE.equals(mo.get(TFrequencyType.IS_PERIOD))) {
				Integer monthsNumber = mo.get(TFrequencyType.MONTHS_NUMBER);
				if (monthsNumber != null) {
					// The sign is dropped, so -3 and 3 months both give CLIENT_INDICATOR_LEVEL,
					// while 0 months gives CLIENT_EXTERNAL_PERF_LEVEL.
					int monthCount = Math.abs(IntegerUtils.getInt(monthsNumber));
					if (monthCount > 0) {
						level = CLIENT_INDICATOR_LEVEL;
					} else {
						level = CLIENT_EXTERNAL_PERF_LEVEL;
					}
				} else {
					// Days are checked only when no month count is set; for example 31 days gives
					// CLIENT_INDICATOR_LEVEL, and 30 or -30 gives CLIENT_EXTERNAL_PERF_LEVEL.
					Integer daysNumber = mo.get(TFrequencyType.DAYS_NUMBER);
					if (daysNumber == null) {
						level = ERROR_LEVEL;
						return;
					} else {
						int dayCount = Math.abs(IntegerUtils.getInt(daysNumber));
						if (dayCount > 30) {
							level = CLIENT_INDICATOR_LEVEL;
						} else {
							level = CLIENT_EXTERNAL_PERF_LEVEL;
						}
					}
				}
			} else {
				level = ERROR_LEVEL;
			}
			break;
		}
	}
}
