package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Abstract implementation of {@link TFrequencyType.PeriodVisitor} with empty/void implementations.
 *
 */
public abstract class AbstractEmptyPeriodVisitor implements TFrequencyType.PeriodVisitor {

	/**
	 * Subclasses override only the period kinds they handle; every other kind does nothing.
	 */
	@Override
	public void visitElementary() {
		// Default empty implementation.
	}

	@Override
	public void visitFromCreation() {
		// Default empty implementation.
	}

	@Override
	public void visitFromReferenceDate() {
		// Default empty implementation.
	}

	@Override
	public void visitOneDay() {
		// Default empty implementation.
	}

	@Override
	public void visitOneWeek() {
		// Default empty implementation.
	}

	@Override
	public void visitHalfMonth() {
		// Default empty implementation.
	}

	@Override
	public void visitBeginOfMonth() {
		// Default empty implementation.
	}

	@Override
	public void visitOneMonth() {
		// Default empty implementation.
	}

	@Override
	public void visitTwoMonths() {
		// Default empty implementation.
	}

	@Override
	public void visitThreeMonths() {
		// Default empty implementation.
	}

	@Override
	public void visitSixMonths() {
		// Default empty implementation.
	}

	@Override
	public void visitNineMonths() {
		// Default empty implementation.
	}

	@Override
	public void visitBeginOfYear() {
		// Default empty implementation.
	}

	@Override
	public void visitQuarterToDate() {
		// Default empty implementation.
	}

	@Override
	public void visitOneYear() {
		// Default empty implementation.
	}

	@Override
	public void visitTwoYears() {
		// Default empty implementation.
	}

	@Override
	public void visitThreeYears() {
		// Default empty implementation.
	}

	@Override
	public void visitFourYears() {
		// Default empty implementation.
	}

	@Override
	public void visitFiveYears() {
		// Default empty implementation.
	}

	@Override
	public void visitSevenYears() {
		// Default empty implementation.
	}

	@Override
	public void visitTwoWeeks() {
		// Default empty implementation.
	}

	@Override
	public void visitTenYears() {
		// Default empty implementation.
	}

	@Override
	public void visitFifteenYears() {
		// Default empty implementation.
	}

	@Override
	public void visitTwentyYears() {
		// Default empty implementation.
	}

	@Override
	public void visitAdHoc() {
		// Default empty implementation.
	}

	@Override
	public void visitLifePeriod() {
		// Default empty implementation.
	}

	@Override
	public void visitFromFreeDate1() {
		// Default empty implementation.
	}

	@Override
	public void visitFromFreeDate2() {
		// Default empty implementation.
	}

	@Override
	public void visitFromFreeDate3() {
		// Default empty implementation.
	}

	@Override
	public void visitFromFreeDate4() {
		// Default empty implementation.
	}

	@Override
	public void visitFromFreeDate5() {
		// Default empty implementation.
	}

	/**
	 * Unknown ids are ignored too, so a subclass that does not override this method silently skips
	 * client-defined periods.
	 */
	@Override
	public void visitUnknown(int periodId) {
		// Default empty implementation.
	}
}
