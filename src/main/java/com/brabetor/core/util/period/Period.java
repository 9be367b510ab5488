/*
 * Defines a time span by its begin and end dates, with overlap, membership and emptiness tests,
 * plus the shared NULL instance: both its dates are null, it never crosses or contains anything,
 * and its compareTo returns 0 for every argument.
 */
package com.brabetor.core.util.period;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

public interface Period extends Comparable<Period> {
  Date getBeginDate();

  Date getEndDate();

  boolean cross(Period period);

  boolean contains(Date date);

  default boolean isEmpty() {
    return DateUtils.equals(getBeginDate(), getEndDate());
  }

  Period NULL = new NullPeriod();

  class NullPeriod implements Period {
    @Override
    public Date getBeginDate() {
      return null;
    }

    @Override
    public Date getEndDate() {
      return null;
    }

    @Override
    public boolean cross(Period period) {
      return false;
    }

    @Override
    public boolean contains(Date date) {
      return false;
    }

    @Override
    public int compareTo(Period o) {
      return 0;
    }

    @Override
    public String toString() {
      return "[" + DateUtils.format(getBeginDate()) + ", " + DateUtils.format(getEndDate()) + "]";
    }
  }
}
