/*
 * Formats dates with the pattern stored under "DatePattern" for the default locale. The
 * fraction-digit and grouping setters do nothing, because a date pattern has neither.
 */
package com.brabetor.core.util.format;

import com.brabetor.core.resources.properties.KeyWordsProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date format using global definition via properties file
 */
public class DateFormat implements Format {
    private final SimpleDateFormat format;

    /**
     * constructor
     */
    public DateFormat() {
        format = new SimpleDateFormat(KeyWordsProvider.getString("DatePattern", Locale.getDefault()));
    }

    @Override
    public String format(final Object arg) {
        // SimpleDateFormat accepts a Date or a Number taken as epoch milliseconds; any other type
        // throws IllegalArgumentException.
        return format.format(arg);
    }

    @Override
    public void setMinimumFractionDigits(final int digits) {
    }

    @Override
    public void setMaximumFractionDigits(final int digits) {
    }

    @Override
    public void setGroupingUsed(final boolean groupingUsed) {
    }

    @Override
    public String getNonLocalizedPattern() {
        return format.toPattern();
    }

}
