package com.brabetor.core.util.format;

import com.brabetor.core.util.FormatBundle;
import com.brabetor.core.util.StringUtils;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatter for various number
 */
public abstract class NumberFormat implements Format {
    /**
     * default format
     */
    final java.text.DecimalFormat format;

    /**
     * Constant used to indicate that the default should be used as opposed to a specific decimal separator.
     */
    public static final char NO_SPECIFIC_DECIMAL_SEPARATOR = '\0';

    /**
     * Instance field initialisers run before the constructor body, so the bundle exists when
     * localise is called.
     */
    private final FormatBundle formatBundle = new FormatBundle();

    /**
     * constructor
     * @param format format object
     * @param decimalseparator separator, or NO_SPECIFIC_DECIMAL_SEPARATOR for the locale's default
     * @param fractionDigits digits after separator
     */
    NumberFormat(final java.text.NumberFormat format, final char decimalseparator, final int fractionDigits) {
        this(format, decimalseparator, fractionDigits, Locale.getDefault());
    }

    /**
     * constructor
     * @param locale for format symbols and grouping separator
     */
    NumberFormat(final java.text.NumberFormat format, final char decimalseparator, final int fractionDigits,
            final Locale locale) {
        // The cast requires a DecimalFormat; the factories used by subclasses return one for
        // standard locales.
        this.format = (java.text.DecimalFormat) format;
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        // NaN renders as a blank instead of the "NaN" symbol.
        symbols.setNaN(" ");
        // Must precede initGroupingsSeparator, which reads the localised bundle value.
        formatBundle.localise(locale);
        initGroupingsSeparator(symbols);
        if (decimalseparator != NO_SPECIFIC_DECIMAL_SEPARATOR) {
            symbols.setDecimalSeparator(decimalseparator);
        }
        // Symbols are applied only after all edits, since the format takes its own copy of them.
        this.format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(true);
        // Setting max and min to the same value gives a fixed count, e.g. 2 digits turns 3 into
        // 3.00.
        format.setMaximumFractionDigits(fractionDigits);
        format.setMinimumFractionDigits(fractionDigits);


    }

    /**
     * group separator as field in properties file
     * @param symbols also used due to locale
     */
    private void initGroupingsSeparator(final DecimalFormatSymbols symbols) {
        // Only the first char of the bundle value is used; a missing value falls back to a space,
        // whatever the locale would use.
        final String mySeparator = formatBundle.getBundleValue("GroupingSeparator");

        if (!StringUtils.isEmptyString(mySeparator)) {
            symbols.setGroupingSeparator(mySeparator.charAt(0));
        } else {
            symbols.setGroupingSeparator(' ');
        }
    }

    public void setMinimumFractionDigits(final int arg) {
        format.setMinimumFractionDigits(arg);
    }

    public void setMaximumFractionDigits(final int arg) {
        format.setMaximumFractionDigits(arg);
    }

    public void setGroupingUsed(final boolean arg) {
        format.setGroupingUsed(arg);
    }

    public String getNonLocalizedPattern() {
        return format.toPattern();
    }
}
