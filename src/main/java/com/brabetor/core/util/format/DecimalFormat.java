/*
 * Formats numbers with exactly four fraction digits and grouping, in the default or the given
 * locale.
 */
package com.brabetor.core.util.format;

import java.util.Locale;

/**
 * @see NumberFormat
 */
public class DecimalFormat extends NumberFormat {

    /**
     * constructor
     */
    public DecimalFormat() {
        super(java.text.DecimalFormat.getNumberInstance(Locale.getDefault()), NO_SPECIFIC_DECIMAL_SEPARATOR, 4);
    }

    /**
     * constructor
     */
    public DecimalFormat(final Locale locale) {
        super(java.text.DecimalFormat.getNumberInstance(locale), NO_SPECIFIC_DECIMAL_SEPARATOR, 4, locale);
    }

    @Override
    public String format(final Object arg) {
        // In an English locale with no GroupingSeparator in the bundle, 1234.5 prints as "1
        // 234.5000".
        return format.format(arg);
    }

}
