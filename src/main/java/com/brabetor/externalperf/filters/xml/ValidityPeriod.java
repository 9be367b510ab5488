/*
 * Represents a date range whose two ends are each either included (IN) or excluded (OUT), and
 * intersects such ranges. An intersection takes the later begin and the earlier end, takes each
 * end's boundary from the period that supplied that date, and is null when the ranges don't
 * overlap. equals and hashCode compare all four values, which lets periods live in hash sets.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.util.DateUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ValidityPeriod {

	public static final Date FROM_INFINITY = DateUtils.MIN_DATE;
	public static final Date TO_INFINITY = DateUtils.MAX_DATE;

	/**
	 * Both ends are included at the minimum and maximum dates, so this stands for an unbounded
	 * period; FilterContext evicts it when a real period is added.
	 */
	public static final ValidityPeriod ALWAYS_VALID_PERIOD = new ValidityPeriod(Boundary.IN, FROM_INFINITY, TO_INFINITY, Boundary.IN);

	private final Date beginDate;
	private final Boundary beginDateBoundary;
	private final Date endDate;
	private final Boundary endDateBoundary;

	public ValidityPeriod(Boundary beginDateBoundary, Date beginDate, Date endDate, Boundary endDateBoundary) {
		super();
		this.beginDate = beginDate;
		this.beginDateBoundary = beginDateBoundary;
		this.endDate = endDate;
		this.endDateBoundary = endDateBoundary;
	}

	/**
	 * This [day 1, day 10] and another ]day 5, day 20] give a begin of day 5 from the other
	 * period, hence OUT, and an end of day 10 from this one, hence IN, so the result is ]day 5,
	 * day 10].
	 */
	public ValidityPeriod intersect(ValidityPeriod validityPeriod) {
		final boolean cross = DateUtils.isCross(beginDate, endDate, validityPeriod.beginDate, validityPeriod.endDate);
		if (cross == false) {
			return null;
		}
		final Date begin = DateUtils.maxDate(beginDate, validityPeriod.beginDate);
		final Boundary beginBoundary = getBoundary(begin, beginDate, beginDateBoundary, validityPeriod.beginDate, validityPeriod.beginDateBoundary);
		final Date end = DateUtils.minDate(endDate, validityPeriod.endDate);
		final Boundary endBoundary = getBoundary(end, endDate, endDateBoundary, validityPeriod.endDate, validityPeriod.endDateBoundary);
		// A range collapsed to one instant is empty if either end excludes that instant, so null
		// is returned instead of a period that contains no date.
		if (DateUtils.equals(begin, end) && (beginBoundary == Boundary.OUT || endBoundary == Boundary.OUT)) {
			return null;
		}
		return new ValidityPeriod(beginBoundary, begin, end, endBoundary);
	}

	/**
	 * Each element is intersected with this period. Non-overlapping ones yield null, which is
	 * stripped afterwards, so the new set holds only real intersections and is empty for empty
	 * input.
	 */
	public Set<ValidityPeriod> intersect(final Set<ValidityPeriod> validityPeriods) {
		Set<ValidityPeriod> currents = new HashSet<>();
		for (final ValidityPeriod validityPeriod : validityPeriods) {
			currents.add(intersect(validityPeriod));
		}
		currents.remove(null);
		return currents;
	}

	/**
	 * When both candidate dates coincide, the two boundaries are merged with Boundary.reduce.
	 * Otherwise the boundary of the period that owns selectedDate wins.
	 */
	private static Boundary getBoundary(Date selectedDate, Date date, Boundary boundary, Date otherDate, Boundary otherBoundary) {
		if (DateUtils.equals(date, otherDate)) {
			return boundary.reduce(otherBoundary);
		} else if (DateUtils.equals(selectedDate, date)) {
			return boundary;
		}
		return otherBoundary;
	}

	@Override
	public String toString() {
		// An inward bracket marks IN and an outward one marks OUT; e.g. ]a, b] excludes a and
		// includes b.
		String strBeginDate = beginDateBoundary == Boundary.IN ? "[" : "]";
		String strEndDate = endDateBoundary == Boundary.IN ? "]" : "[";
		return strBeginDate + " " + DateUtils.format(beginDate) + ", " + DateUtils.format(endDate) + " " + strEndDate;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj instanceof ValidityPeriod == false) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		ValidityPeriod validityPeriod = (ValidityPeriod) obj;
		if (beginDateBoundary != validityPeriod.beginDateBoundary) {
			return false;
		}
		if (beginDate.equals(validityPeriod.beginDate) == false) {
			return false;
		}
		if (endDate.equals(validityPeriod.endDate) == false) {
			return false;
		}
		return endDateBoundary == validityPeriod.endDateBoundary;
	}

	@Override
	public int hashCode() {
		// Null dates hash as 1. Equal periods get equal hashes, which the HashSets in
		// FilterContext and intersect depend on.
		int result = beginDate == null ? 1 : beginDate.hashCode();
		result = 29 * (result + beginDateBoundary.hashCode());
		result = 29 * (result + (endDate == null ? 1 : endDate.hashCode()));
		result = 29 * (result + endDateBoundary.hashCode());
		return result;
	}
}
