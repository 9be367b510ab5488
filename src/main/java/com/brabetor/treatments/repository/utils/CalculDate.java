/*
 * Wraps a java.util.Date and compares by value, so equal wrapped dates give equal objects and
 * equal hash codes. Null-tolerant static helpers build instances, compare two possibly null values
 * and unwrap them. fromDatetime passes its input through DateUtils.removeTimeFromDate before
 * wrapping.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class CalculDate {

    private final Date date;

    public static CalculDate fromDatetime(Date datetime) {
        return fromDate(DateUtils.removeTimeFromDate(datetime));
    }

    public static CalculDate fromDate(String ddmmyyyy) {
        return fromDate(DateUtils.parse(ddmmyyyy));
    }

    public static CalculDate fromDate(Date date) {
        // A null date gives null instead of an instance, so fromDate(String) returns null whenever
        // DateUtils.parse returns null.
        if (date == null) return null;
        return new CalculDate(date);
    }

    public CalculDate(Date d) {
        date = d;
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // CalculDate.
        if (!getClass().equals(o.getClass())) return false;
        return date.equals(((CalculDate) o).date);
    }

    @Override
    public String toString() {
        return DateUtils.format(date);
    }

    Date toJavaDate() {
        return date;
    }

    public static boolean equals(CalculDate d1, CalculDate d2) {
        // Two nulls count as equal. A null and a non-null never do.
        if (d1 == null) return d2 == null;
        return d1.equals(d2);
    }

    public static Date toDate(CalculDate calculDate) {
        if (calculDate == null) return null;
        return calculDate.toJavaDate();
    }
}
