/*
 * Turns a decimal field's display format into a Stringifier that renders numbers as percent, basis
 * point, integer or plain decimal text. The factory picks one of four private implementations from
 * the DoubleFormat flags. The percent, basis-point and decimal variants keep the
 * OpStringifierProperties they were built with and recompute fraction digits from it on every
 * toString call. Each variant renders null as an empty string and returns the pattern of its
 * NumberFormat.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.format.BasisPointFormat;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.core.util.format.NumberFormat;
import com.brabetor.core.util.format.PercentFormat;

public class DoubleFormatStringifierUtils
{
    /**
     * Delegates to the DoubleFormat overload using the field's display format, so both entry
     * points choose the same way.
     */
    public static Stringifier createFormatStringifier(final AbstractDecimalField modelField, final OpStringifierProperties properties)
    {
        return createFormatStringifier(modelField.getDoubleDisplayFormat(), properties);
    }

    public static Stringifier createFormatStringifier(final DoubleFormat doubleFormat, final OpStringifierProperties properties)
    {
        // Flags are tested in a fixed order, so a format reporting both percent and basis point
        // gets the percent stringifier.
        if (doubleFormat.isPercent())
        {
            return new PercentStringifier(properties);
        }
        else if (doubleFormat.isBasePoint())
        {
            return new BPStringifier(properties);
        }
        else if (doubleFormat.isInteger())
        {
            // Unlike the other branches, the integer stringifier takes no properties, so its
            // locale, separators and digits are not driven by them.
            return new IntegerStringifier();
        }
        else
        {
            return new DecimalStringifier(properties);
        }
    }

    /**
     * Holds one PercentFormat built from the properties' decimal separator and locale, and adjusts
     * its fraction digits before each format call.
     */
    private static class PercentStringifier implements Stringifier
    {
        final NumberFormat format;
        private final OpStringifierProperties properties;

        private PercentStringifier(final OpStringifierProperties properties)
        {
            this.properties = properties;
            this.format = new PercentFormat(properties.getDecimalSeparator(), properties.getLocale());

            updateDigits();

            format.setGroupingUsed(true);
        }

        private int getPercentVisibleFormat()
        {
            // A value of -1 means no precision is set, and the PERCENT default is used instead.
            int visibleFormat = properties.getVisibleFormatWithPrecision();
            if (visibleFormat == -1 /* no precision */)
            {
                visibleFormat = DoubleFormat.PERCENT.getPrecision();
            }
            // Fraction digits are the visible precision minus two, clamped at zero: 4 gives 2
            // digits, 1 gives 0.
            int value = visibleFormat - 2;
            return value < 0 ? 0 : value;
        }

        @Override
        public String toString(final Object value)
        {
            // Digits are recomputed on each call, so later changes in the properties' precision or
            // trailing-zero setting are picked up without building a new stringifier.
            updateDigits();

            return value == null ? "" : format.format(value);
        }

        private void updateDigits()
        {
            int percentVisibleFormat = getPercentVisibleFormat();
            format.setMaximumFractionDigits(percentVisibleFormat);
            // With trailing-zero removal the minimum becomes min(1, max), e.g. max 2 gives minimum
            // 1 and max 0 gives minimum 0. Otherwise minimum equals maximum and the digit count is
            // fixed.
            if (properties.isRemoveTrailingZeros())
            {
                format.setMinimumFractionDigits(Math.min(1, percentVisibleFormat));
            }
            else
            {
                format.setMinimumFractionDigits(percentVisibleFormat);
            }
        }

        @Override
        public String getNonLocalizedPattern()
        {
            return format.getNonLocalizedPattern();
        }
    }

    private static class BPStringifier implements Stringifier
    {

        final NumberFormat format;
        private final OpStringifierProperties properties;

        private BPStringifier(final OpStringifierProperties properties)
        {
            this.properties = properties;
            // Built from the locale only, unlike the percent format, which also takes the decimal
            // separator.
            format = new BasisPointFormat(properties.getLocale());
            format.setGroupingUsed(true);
            updateDigits();
        }

        private int getBpVisibleFormat()
        {
            int visibleFormat = properties.getVisibleFormatWithPrecision();
            if (visibleFormat == -1 /* no precision */)
            {
                visibleFormat = DoubleFormat.BP.getPrecision();
            }
            // Four digits are subtracted here: a visible precision of 6 gives 2 fraction digits,
            // and anything below 4 gives 0.
            int value = visibleFormat - (2 + 2);
            return value < 0 ? 0 : value;
        }

        @Override
        public String toString(final Object value)
        {
            updateDigits();
            return value == null ? "" : format.format(value);
        }

        private void updateDigits()
        {
            int bpVisibleFormat = getBpVisibleFormat();
            format.setMaximumFractionDigits(bpVisibleFormat);
            if (properties.isRemoveTrailingZeros())
            {
                format.setMinimumFractionDigits(Math.min(1, bpVisibleFormat));
            }
            else
            {
                format.setMinimumFractionDigits(bpVisibleFormat);
            }
        }

        @Override
        public String getNonLocalizedPattern()
        {
            return format.getNonLocalizedPattern();
        }
    }

    private static class DecimalStringifier implements Stringifier
    {

        final NumberFormat format;
        private final OpStringifierProperties properties;

        private DecimalStringifier(final OpStringifierProperties properties)
        {
            this.properties = properties;
            format = new DecimalFormat(properties.getLocale());

            format.setGroupingUsed(true);
            updateDigits();
        }

        /**
         * Returns the visible precision unchanged, falling back to the SIMPLE default only when it
         * is -1.
         */
        private int getDoubleFormat()
        {
            int visibleFormat = properties.getVisibleFormatWithPrecision();
            if (visibleFormat == -1 /* no precision */)
            {
                visibleFormat = DoubleFormat.SIMPLE.getPrecision();
            }
            return visibleFormat;
        }

        @Override
        public String toString(final Object value)
        {
            updateDigits();
            return value == null ? "" : format.format(value);
        }

        private void updateDigits()
        {
            int doubleFormat = getDoubleFormat();
            format.setMaximumFractionDigits(doubleFormat);
            if (properties.isRemoveTrailingZeros())
            {
                format.setMinimumFractionDigits(Math.min(1, doubleFormat));
            }
            else
            {
                format.setMinimumFractionDigits(doubleFormat);
            }
        }

        @Override
        public String getNonLocalizedPattern()
        {
            return format.getNonLocalizedPattern();
        }
    }


    private static class IntegerStringifier implements Stringifier
    {

        final NumberFormat format;

        private IntegerStringifier()
        {
            // Uses the no-argument DecimalFormat, so no locale from the properties applies.
            // Minimum and maximum fraction digits are both 0, so values are shown as whole numbers
            // with grouping.
            format  = new DecimalFormat();
            format.setMaximumFractionDigits(0);
            format.setMinimumFractionDigits(0);
            format.setGroupingUsed(true);
        }

        @Override
        public String toString(final Object value)
        {
            return value == null ? "" : format.format(value);
        }

        @Override
        public String getNonLocalizedPattern()
        {
            return format.getNonLocalizedPattern();
        }
    }
}
