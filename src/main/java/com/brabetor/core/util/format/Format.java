package com.brabetor.core.util.format;

import com.brabetor.core.util.StringUtils;

/**
 * see {@link java.text.Format}
 */
public interface Format {
    /**
     * override format method to set string representation of a
     * dedicated value.
     * @param arg value
     * @return string representation
     */
    String format(final Object arg);

    /**
     * set minimum fraction digits
     * @see java.text.NumberFormat#setMinimumFractionDigits(int)
     * @param digits the digits
     */
    void setMinimumFractionDigits(int digits);

    /**
     * set maximum fraction digits
     * @see java.text.NumberFormat#setMaximumFractionDigits(int)
     * @param digits the digits
     */
    void setMaximumFractionDigits(int digits);

    /**
     * the grouping used
     * @see java.text.NumberFormat#setGroupingUsed(boolean)
     * @param groupingUsed usage
     */
    void setGroupingUsed(boolean groupingUsed);

    /**
     *
     * @return the pattern of this format
     */
    String getNonLocalizedPattern();

    /**
     * Null object pattern
     */
    Format NULL = new Format() {
        public String format(final Object value) {
            return StringUtils.toString(value);
        }

        public void setMinimumFractionDigits(final int digits) {
        }

        public void setMaximumFractionDigits(final int digits) {
        }

        public void setGroupingUsed(final boolean groupingUsed) {
        }

        public String getNonLocalizedPattern() {
            // There is no pattern, so an empty string stands in for one.
            return "";
        }
    };
}
