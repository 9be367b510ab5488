/*
 * Formats fractions as basis points with two decimals, using the locale-configured DecimalFormat
 * that NumberFormat sets up.
 */
package com.brabetor.core.util.format;

import java.util.Locale;

/**
 * @see NumberFormat
 */
public class BasisPointFormat extends NumberFormat {

    public static final double PRECISION = 0.0001;

    /**
     * constructor
     */
    public BasisPointFormat() {
        super(java.text.DecimalFormat.getNumberInstance(Locale.getDefault()), NO_SPECIFIC_DECIMAL_SEPARATOR, 2);
    }

    /**
     * constructor
     */
    public BasisPointFormat(final Locale locale) {
        super(java.text.DecimalFormat.getNumberInstance(locale), NO_SPECIFIC_DECIMAL_SEPARATOR, 2, locale);
    }

    @Override
    public String format(final Object arg) {
        if (arg == null) {
            return "";
        }
        final double number = ((Number) arg).doubleValue();
        if (Double.isNaN(number)) {
            return "";
        }
        // Scaling by 10,000 turns 0.0125 into "125.00". Null and NaN give an empty string, and a
        // non-Number argument throws ClassCastException.
        return format.format(number * 1e4);
    }

}
