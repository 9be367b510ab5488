package com.brabetor.metamodel.segmentation;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;

import java.io.Serializable;
import java.util.Date;

//    Historical structure by time line of one group linked to a typologyDescription 
// 	  ((this information is extracted from a segmentation line in a context)) 
public class TimeLine implements Serializable, Comparable<TimeLine> {
	/**
	 * Both dates are stored with the time of day removed, so comparisons work on whole days.
	 */
	private final Date beginDate;
	private final Date endDate;

	/**
	 * Begin date is required by equals and hashCode, which dereference it; end date may be null
	 * for an open interval.
	 */
	public TimeLine(Date beginDate, Date endDate) {
		this.endDate = DateUtils.removeTimeFromDate(endDate);
		this.beginDate = DateUtils.removeTimeFromDate(beginDate);
	}

	public Date getBeginDate() {
		return this.beginDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * Half-open interval: begin included, end excluded. For [2020-01-01, 2020-01-31], Jan 31 at
	 * any hour gives false and Jan 1 at 23:00 gives true.
	 */
	public boolean isIncluded(Date date) {
		// A null date is never included.
		if (date == null) {
			return false;
		}

		Date compareDate = DateUtils.removeTimeFromDate(date);

		// Date is before the beginDate
		if (compareDate.before(this.beginDate)) {
			return false;
		}

		// endDate null => open-ended, date >= beginDate is enough
		if (this.endDate == null) {
			return true;
		}
		// Date must be strictly before endDate (endDate excluded)
		return (!compareDate.equals(this.endDate) && !compareDate.after(this.endDate));
	}

	@Override
	public String toString() {
		return "[" + this.beginDate + ", " + this.endDate + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		TimeLine timeLine = (TimeLine) o;

		if (!this.beginDate.equals(timeLine.beginDate)) {
			return false;
		}
		return (this.endDate != null) ? this.endDate.equals(timeLine.endDate) : (timeLine.endDate == null);
	}

	@Override
	public int hashCode() {
		// Uses 29 as the multiplier, with a null end adding 0, in line with equals treating two
		// null ends as equal.
		int result = this.beginDate.hashCode();
		result = (29 * result) + ((this.endDate != null) ? this.endDate.hashCode() : 0);
		return result;
	}

	/**
	 * Orders by begin date, then by end date; how null ends sort depends on Utils.compare.
	 */
	@Override
	public int compareTo(TimeLine other) {
		int i = Utils.compare(this.beginDate, other.beginDate);
		if (i == 0) {
			i = Utils.compare(this.endDate, other.endDate);
		}
		return i;
	}
}
