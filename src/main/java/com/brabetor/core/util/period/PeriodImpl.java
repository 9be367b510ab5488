/*
 * Mutable, serializable period holding a begin and an end date. The two-argument constructor
 * assigns both dates and then logs an error message when the end precedes the begin; the setters
 * and the no-argument constructor skip that check. Overlap, containment and ordering delegate date
 * comparisons to DateUtils, and equals and hashCode use the same two dates.
 */
package com.brabetor.core.util.period;

import com.brabetor.core.message.Message;
import com.brabetor.core.util.DateUtils;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;

public class PeriodImpl implements Serializable, Period {
    private Date beginDate;
    private Date endDate;

    public PeriodImpl(Date date) {
        this(date, date);
    }

    public PeriodImpl(Date beginDate, Date endDate) {
        setBeginDate(beginDate);
        setEndDate(endDate);

        printLogWarning();
    }

    public PeriodImpl() {
    }

    @Override
    public Date getBeginDate() {
        return beginDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Checks the four cases of an endpoint lying inside the other period, which together cover
     * partial overlap and nesting in either direction; a null argument never crosses.
     */
    @Override
    public boolean cross(Period period) {
        if (period == null) {
            return false;
        }
        return DateUtils.isBetween(beginDate, period.getBeginDate(), period.getEndDate())
                || DateUtils.isBetween(endDate, period.getBeginDate(), period.getEndDate())
                || DateUtils.isBetween(period.getBeginDate(), beginDate, endDate)
                || DateUtils.isBetween(period.getEndDate(), beginDate, endDate);
    }

    @Override
    public boolean contains(Date date) {
        return DateUtils.isBetween(date, beginDate, endDate);
    }

    @Override
    public String toString() {
        return "[" + DateUtils.format(beginDate) + ", " + DateUtils.format(endDate) + "]";
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PeriodImpl
                && DateUtils.equals(beginDate, ((PeriodImpl) obj).beginDate)
                && DateUtils.equals(endDate, ((PeriodImpl) obj).endDate);
    }

    /**
     * Null dates hash to 0; with date hashes a and b the result is 29 * a + b.
     */
    @Override
    public int hashCode() {
        int result = getHashCode(beginDate);
        result = 29 * result + getHashCode(endDate);
        return result;
    }

    /**
     * Orders by begin date and, when the begins are equal, by end date; a null argument sorts
     * before this period.
     */
    @Override
    public int compareTo(Period other) {
        if (other == null) {
            return 1;
        }
        if (DateUtils.equals(beginDate, other.getBeginDate())) {
            return DateUtils.compare(endDate, other.getEndDate());
        } else {
            return DateUtils.compare(beginDate, other.getBeginDate());
        }
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    private void printLogWarning() {
        if (DateUtils.isBefore(endDate, beginDate)) {
            TechnicalMessageHandler.DEFAULT.log(Message.error("msg.period.endDateGreaterThanBeginDate")
                    .set("BEGIN_DATE", beginDate).set("END_DATE", endDate), null, null);
        }
    }

    /**
     * A period with either date null counts as valid; otherwise the begin must be strictly before
     * the end, so a zero-length period is not valid.
     */
    public boolean isValid() {
        if (endDate == null || beginDate == null) {
            return true;
        }
        return beginDate.before(endDate);
    }

    /**
     * Overlapping periods qualify unless this period's begin is the other's end, so periods
     * meeting exactly at that instant are rejected; two null dates still qualify.
     */
    boolean crossStrictlyOnBeginDate(PeriodImpl period) {
        if (cross(period)) {
            return beginDate == null && period.endDate == null ||
                    DateUtils.notEquals(beginDate, period.endDate);
        }
        return false;
    }

    private int getHashCode(Date date) {
        return date == null ? 0 : date.hashCode();
    }
}
