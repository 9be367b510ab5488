/*
 * Turns the attributes of a format element into run settings. create reads each attribute, falls
 * back to the class defaults, and builds a date format, a date-time format and a number format
 * whose separators come from the attributes. It then freezes everything into an immutable
 * FormatParametersImpl. createSourceFormatMo reads the same attribute names but copies the raw
 * values onto a managed-object builder, without defaults or clamping. Both read only the
 * attributes passed in and keep no state between calls.
 */
package com.brabetor.di.formats;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;

/**
 * Reads the run parameters of a format (patterns, separators, boolean and null texts, commit
 * frequency, error and debug modes...) from the attributes of the "format" element. The attribute
 * names are the names of the SourceFormatType fields.
 */
public final class FormatParametersBuilder {

    /**
     * Defaults that create applies per attribute. The date and time patterns are also joined, so
     * the default date-time pattern is "yyyy-MM-dd HH:mm:ss".
     */
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final String DEFAULT_NUMERICAL_PATTERN = "#,##0.###";
    /**
     * Used when the decimal separator attribute is absent, empty or "*", since "None" makes no
     * sense for the decimal point.
     */
    private static final char DEFAULT_DECIMAL_SEPARATOR = '.';
    /**
     * The "None" choice of the separator lists: no grouping separator.
     */
    private static final String NO_SEPARATOR = "*";
    private static final String DEFAULT_TRUE_VALUE = "true";
    private static final String DEFAULT_FALSE_VALUE = "false";
    private static final String DEFAULT_NULL_VALUE = "";
    /**
     * Same value as the batch commit mode of the format options.
     */
    private static final int DEFAULT_COMMIT_FREQUENCY = 75;

    /**
     * Only static methods; never instantiated.
     */
    private FormatParametersBuilder() {
    }

    /**
     * Missing attributes take the defaults above; a commit frequency below 1 is read as 1.
     */
    public static FormatParameters create(final Attributes xmlAttrs) {
        // getString swaps in the default only for a missing attribute. An attribute written as
        // datePattern="" stays empty, so the date format gets an empty pattern and the date-time
        // pattern becomes " HH:mm:ss".
        final String datePattern = getString(xmlAttrs, SourceFormatType.DATE_PATTERN.getName(), DEFAULT_DATE_PATTERN);
        final String timePattern = getString(xmlAttrs, SourceFormatType.TIME_PATTERN.getName(), DEFAULT_TIME_PATTERN);
        final String numericalPattern = getString(xmlAttrs, SourceFormatType.NUMERICAl_PATTERN.getName(), DEFAULT_NUMERICAL_PATTERN);
        // The separators are read raw, without getString, because an empty value and "*" are
        // resolved below rather than replaced by a default string.
        final String decimalSeparator = xmlAttrs.getValue(SourceFormatType.DECIMAL_SEPARATOR.getName());
        final String groupingSeparator = xmlAttrs.getValue(SourceFormatType.GROUPING_SEPARATOR.getName());

        // A fresh DecimalFormatSymbols carries the default locale's symbols, so only the decimal
        // and, below, the grouping separator are overridden here.
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only the first character of the attribute is used: "," gives ',' and "::" gives ':'.
        symbols.setDecimalSeparator(StringUtils.isEmptyString(decimalSeparator) || NO_SEPARATOR.equals(decimalSeparator)
                ? DEFAULT_DECIMAL_SEPARATOR : decimalSeparator.charAt(0));
        // The pattern fixes the grouping size and the digit counts. The default "#,##0.###" groups
        // by three and keeps up to three decimals.
        final DecimalFormat decimalFormat = new DecimalFormat(numericalPattern, symbols);
        // With no usable grouping separator, grouping is switched off even when the pattern has a
        // comma. With the default pattern, 1234.5 then formats as "1234.5" rather than "1,234.5".
        if (groupingSeparator == null || groupingSeparator.isEmpty() || NO_SEPARATOR.equals(groupingSeparator)) {
            decimalFormat.setGroupingUsed(false);
        } else {
            // The character is set on the symbols object and handed to the format again, so the
            // format really uses it. With "'" and the default pattern, 1234.5 formats as
            // "1'234.5".
            symbols.setGroupingSeparator(groupingSeparator.charAt(0));
            decimalFormat.setDecimalFormatSymbols(symbols);
        }

        // Examples: a missing attribute gives 75, "200" gives 200, and "0" or "-5" gives 1.
        final int commitFrequency = Math.max(1, IntegerUtils.get(xmlAttrs.getValue(SourceFormatType.COMMIT_FREQUENCY.getName()), DEFAULT_COMMIT_FREQUENCY));

        // The arguments are positional and must follow the constructor's order. The second date
        // format is the date pattern, a space, then the time pattern.
        return new FormatParametersImpl(
                new SimpleDateFormat(datePattern),
                new SimpleDateFormat(datePattern + " " + timePattern),
                decimalFormat,
                getString(xmlAttrs, SourceFormatType.TRUE_VALUE.getName(), DEFAULT_TRUE_VALUE),
                getString(xmlAttrs, SourceFormatType.FALSE_VALUE.getName(), DEFAULT_FALSE_VALUE),
                getString(xmlAttrs, SourceFormatType.NULL_VALUE.getName(), DEFAULT_NULL_VALUE),
                // true doubles are refused unless the format allows them
                !BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.ALLOW_TRUE_DOUBLE.getName())),
                commitFrequency,
                BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.IS_BEST_EFFORT.getName())),
                BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.IS_DEBUG_MODE.getName())),
                IntegerUtils.getInteger(xmlAttrs.getValue(SourceFormatType.IMPACT_ANALYSIS_MODE.getName())),
                BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.IS_READ_ONLY.getName())),
                IntegerUtils.getInteger(xmlAttrs.getValue(SourceFormatType.FIRST_OPTIONAL_COLUMN_POSITION.getName())));
    }

    /**
     * Copies the same attributes, as written in the XML, onto the format MO being built. Missing
     * attributes leave the fields unset, except the impact analysis mode and the read-only flag,
     * which are required and fall back to their defaults.
     */
    public static void createSourceFormatMo(final Attributes xmlAttrs, final ManagedObjectBuilder formatTypeBuilder) {
        // Values are stored as written: missing attributes stay null, and patterns and separators
        // are not checked or defaulted.
        formatTypeBuilder.set(SourceFormatType.DATE_PATTERN, xmlAttrs.getValue(SourceFormatType.DATE_PATTERN.getName()));
        formatTypeBuilder.set(SourceFormatType.TIME_PATTERN, xmlAttrs.getValue(SourceFormatType.TIME_PATTERN.getName()));
        formatTypeBuilder.set(SourceFormatType.NUMERICAl_PATTERN, xmlAttrs.getValue(SourceFormatType.NUMERICAl_PATTERN.getName()));
        formatTypeBuilder.set(SourceFormatType.DECIMAL_SEPARATOR, xmlAttrs.getValue(SourceFormatType.DECIMAL_SEPARATOR.getName()));
        formatTypeBuilder.set(SourceFormatType.GROUPING_SEPARATOR, xmlAttrs.getValue(SourceFormatType.GROUPING_SEPARATOR.getName()));
        formatTypeBuilder.set(SourceFormatType.TRUE_VALUE, xmlAttrs.getValue(SourceFormatType.TRUE_VALUE.getName()));
        formatTypeBuilder.set(SourceFormatType.FALSE_VALUE, xmlAttrs.getValue(SourceFormatType.FALSE_VALUE.getName()));
        formatTypeBuilder.set(SourceFormatType.NULL_VALUE, xmlAttrs.getValue(SourceFormatType.NULL_VALUE.getName()));
        formatTypeBuilder.set(SourceFormatType.ALLOW_TRUE_DOUBLE, BooleanUtils.getBoolean(xmlAttrs.getValue(SourceFormatType.ALLOW_TRUE_DOUBLE.getName())));
        // Unlike create, the commit frequency is not clamped here, so "0" is stored as 0 on the MO
        // while create runs with 1.
        formatTypeBuilder.set(SourceFormatType.COMMIT_FREQUENCY, IntegerUtils.getInteger(xmlAttrs.getValue(SourceFormatType.COMMIT_FREQUENCY.getName())));
        formatTypeBuilder.set(SourceFormatType.IS_BEST_EFFORT, BooleanUtils.getBoolean(xmlAttrs.getValue(SourceFormatType.IS_BEST_EFFORT.getName())));
        formatTypeBuilder.set(SourceFormatType.IS_DEBUG_MODE, BooleanUtils.getBoolean(xmlAttrs.getValue(SourceFormatType.IS_DEBUG_MODE.getName())));
        formatTypeBuilder.set(SourceFormatType.IMPACT_ANALYSIS_MODE, IntegerUtils.getInteger(xmlAttrs.getValue(SourceFormatType.IMPACT_ANALYSIS_MODE.getName()),
                TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS));
        // The read-only flag uses getBooleanValue, while the other flags use getBoolean.
        formatTypeBuilder.set(SourceFormatType.IS_READ_ONLY, BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.IS_READ_ONLY.getName())));
        // The listener is copied onto the MO only; create does not read it.
        formatTypeBuilder.set(SourceFormatType.LISTENER, xmlAttrs.getValue(SourceFormatType.LISTENER.getName()));
    }

    /**
     * Returns the attribute value, or defaultValue only when the attribute is absent (getValue
     * gives null).
     */
    private static String getString(final Attributes xmlAttrs, final String name, final String defaultValue) {
        final String value = xmlAttrs.getValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Immutable holder of the values computed in create. Each getter returns the same instance
     * each time, including the shared date and decimal format objects.
     */
    private static class FormatParametersImpl implements FormatParameters {
        private final SimpleDateFormat dateFormat;
        private final SimpleDateFormat dateTimeFormat;
        private final DecimalFormat decimalFormat;
        private final String trueValue;
        private final String falseValue;
        private final String nullValue;
        /**
         * The negation of the ALLOW_TRUE_DOUBLE attribute, so a format that allows them stores
         * false.
         */
        private final boolean failOnTrueDoubles;
        private final int commitFrequency;
        private final boolean bestEffort;
        private final boolean debugMode;
        /**
         * Kept as an Integer and passed through from IntegerUtils.getInteger, with no default
         * supplied by create, unlike the MO path, which defaults to WITHOUT_IMPACT_ANALYSIS.
         */
        private final Integer impactAnalysisMode;
        private final boolean readOnly;
        /**
         * Passed through from IntegerUtils.getInteger with no default supplied.
         */
        private final Integer firstOptionalColumnPosition;

        private FormatParametersImpl(SimpleDateFormat dateFormat, SimpleDateFormat dateTimeFormat, DecimalFormat decimalFormat,
                String trueValue, String falseValue, String nullValue, boolean failOnTrueDoubles, int commitFrequency,
                boolean bestEffort, boolean debugMode, Integer impactAnalysisMode, boolean readOnly,
                Integer firstOptionalColumnPosition) {
            this.dateFormat = dateFormat;
            this.dateTimeFormat = dateTimeFormat;
            this.decimalFormat = decimalFormat;
            this.trueValue = trueValue;
            this.falseValue = falseValue;
            this.nullValue = nullValue;
            this.failOnTrueDoubles = failOnTrueDoubles;
            this.commitFrequency = commitFrequency;
            this.bestEffort = bestEffort;
            this.debugMode = debugMode;
            this.impactAnalysisMode = impactAnalysisMode;
            this.readOnly = readOnly;
            this.firstOptionalColumnPosition = firstOptionalColumnPosition;
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return dateFormat;
        }

        @Override
        public SimpleDateFormat getDateTimeFormat() {
            return dateTimeFormat;
        }

        @Override
        public DecimalFormat getDecimalFormat() {
            return decimalFormat;
        }

        @Override
        public String getFalseValue() {
            return falseValue;
        }

        @Override
        public String getTrueValue() {
            return trueValue;
        }

        @Override
        public String getNullValue() {
            return nullValue;
        }

        @Override
        public boolean shouldFailOnTrueDoubles() {
            return failOnTrueDoubles;
        }

        @Override
        public int getCommitFrequency() {
            return commitFrequency;
        }

        @Override
        public boolean isBestEffort() {
            return bestEffort;
        }

        @Override
        public boolean isDebugMode() {
            return debugMode;
        }

        @Override
        public Integer getImpactAnalysisMode() {
            return impactAnalysisMode;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        @Override
        public Integer getFirstOptionalColumnPosition() {
            return firstOptionalColumnPosition;
        }
    }
}
