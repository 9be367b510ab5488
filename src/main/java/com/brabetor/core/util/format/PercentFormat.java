/*
 * Formats ratios as percentages with four fraction digits and can override the locale's decimal
 * separator. The shorter constructors use the default locale.
 */
package com.brabetor.core.util.format;

import java.util.Locale;

/**
 * @see NumberFormat
 */
public class PercentFormat extends NumberFormat {

    /**
     * constructor
     */
    public PercentFormat() {
        this(NO_SPECIFIC_DECIMAL_SEPARATOR);
    }

    /**
     * constructor
     */
    public PercentFormat(final char decimalSeparator) {
        super(java.text.DecimalFormat.getPercentInstance(Locale.getDefault()), decimalSeparator, 4);
    }

    /**
     * constructor
     */
    public PercentFormat(final char decimalSeparator, final Locale locale) {
        super(java.text.DecimalFormat.getPercentInstance(locale), decimalSeparator, 4, locale);
    }

    @Override
    public String format(final Object arg) {
        // The percent instance multiplies by 100, so 0.123 prints as "12.3000%" in an English
        // locale.
        return format.format(arg);
    }
}
