package com.brabetor.functionaltools.b2a;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.Collections;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

public class B2AContext {
	private final B2APriceFactor b2APriceFactor;
	private final Date firstANavDate;
	private final Date thresholdDate;

	/**
	 * @param b2APriceFactor not null. See B2APriceFactor.NULL_FACTOR
	 * @param firstANavDate can be null
	 * @param thresholdDate date that marks the moment when the classb is merged with classa (Corp Actions). Can be null.
	 */
	public B2AContext(B2APriceFactor b2APriceFactor, Date firstANavDate, Date thresholdDate) {
		this.b2APriceFactor = b2APriceFactor;
		this.firstANavDate = firstANavDate;
		this.thresholdDate = thresholdDate;
	}

	/**
	 * @param date can be null.
	 * @return true if date is strictly earlier than thresholdDate
	 */
	public boolean isStrictlyBeforeThresholdDate(Date date) {
		// A null threshold means no merge, so no date is before it.
		return thresholdDate != null && DateUtils.isBefore(date, thresholdDate);
	}

	/**
	 * @return b2APriceFactor, not null. See B2APriceFactor.NULL_FACTOR. No B2A process => factor value is 1.
	 */
	public B2APriceFactor getB2APriceFactor() {
		return b2APriceFactor;
	}

	/**
	 * @return not null if NAV (mapped to A) backfilling has began (i.e. there's an A NAV whereas there wasn't any before)
	 */
	public Date getFirstANavDate() {
		return firstANavDate;
	}

	/**
	 * @return date that marks the moment when the classb is merged with classa (Corp Actions). Can be null.
	 */
	public Date getThresholdDate() {
		return thresholdDate;
	}

	/**
	 * Only means both dates are known; neither date is compared with the other here.
	 */
	public boolean isB2AThresholdReached() {
		return thresholdDate != null && firstANavDate != null;
	}

	/**
	 * True when navDate is the latest NAV date held in navDates for its calendar month, or later
	 * than every one of them; false when navMos is empty or the month has no NAV dates.
	 */
	public static boolean isLastNavDateOfMonth(Date navDate, MoList navMos) {
		if (navMos.isEmpty()) {
			return false;
		} else {
			TreeSet<Date> navDates = new TreeSet<>(MoUtils.getUniqueValues(navMos, ShareNetValueType.DATE));
			SortedSet<Date> navDatesInSameMonth = DateUtils.getOptimizedDatesBetween(
					DateUtils.getFirstDayOfMonth(navDate), DateUtils.getLastDayOfMonth(navDate), false, true,
					navDates);
			// Uses "not after" rather than equality, so a navDate missing from navMos still counts
			// once it falls past the month's last NAV date.
			return !navDatesInSameMonth.isEmpty() && !DateUtils.isAfter(Collections.max(navDatesInSameMonth), navDate);
		}
	}

	/**
	 * Shared context for shares without a B2A merge: factor 1 and no dates.
	 */
	public static final B2AContext NOT_B2A_CONTEXT = new B2AContext(B2APriceFactor.NULL_FACTOR, null, null);
}
