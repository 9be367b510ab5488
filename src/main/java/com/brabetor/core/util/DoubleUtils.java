/*
 * Null- and NaN-tolerant helpers for arithmetic, comparison, parsing and formatting of boxed and
 * primitive doubles. Most methods first test an input with isNaNOrNull and treat null or NaN as
 * missing. They then either count a missing value as 0 (getDouble, sum, substract, the *Doubles
 * methods) or return null (multiply, divide, the NullSafe methods). The ordering methods rank a
 * missing value below every number, while equals compares with an absolute tolerance. Formatting
 * keeps one DecimalFormat per precision in shared pools, callers lock on that instance while
 * formatting, and resetPools empties both pools.
 */
package com.brabetor.core.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DoubleUtils {

    // Number of decimal digits used for double values.
    public static final int PRECISION = 6;
    /**
     * 10 raised to minus PRECISION, so 1e-6 while PRECISION is 6.
     */
    public static final double BASE_PRECISION = Math.pow(10, -PRECISION);
    public static final double WEIGHT_PRECISION = 1e-16;

    /**
     * Both digit limits are 4, so initialiseFormat always prints exactly four fraction digits; the
     * maximum is also the default digit count for the locale-aware toString.
     */
    private static final int MAXIMUM_FRACTION_DIGITS = 4;
    private static final int MINIMUM_FRACTION_DIGITS = 4;
    /**
     * Cache of createDecimalFormat formats keyed by precision. createdisplayDoubleFormat keeps its
     * own pool, so each returns its own pattern for a key. DecimalFormat is not thread-safe, so
     * callers lock on the instance while formatting.
     */
    private static final Map<Integer, DecimalFormat> decimalPool = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Integer, DecimalFormat> displayPool = Collections.synchronizedMap(new HashMap<>());

    /**
     * Boxed zero used as the reference in the almost-zero checks; comparing a primitive against it
     * unboxes it, so the test is numeric.
     */
    public static final Double ZERO = 0D;
    public static final double PRIMTIVE_ZERO = 0D;
    public static final Double ONE = 1D;

    public static double sumDoubles(Double a, Double b) {
        return getDouble(a) + getDouble(b);
    }

    public static double divideDoubles(Double a, Double b) {
        double aa = getDouble(a);
        double bb = getDouble(b);
        // A null, NaN or near-zero (within 1e-10) denominator gives NaN, while a missing numerator
        // counts as 0, so (null, 4.0) gives 0.0 and (3.0, 1e-11) gives NaN.
        return isNaNOrNullOrAlmostZero(b, 1e-10) ? Double.NaN : aa / bb;
    }

    /**
     * Makes the multiplication of the parameters. If one of the parameters is null it is replaced by 0. No exception
     * will be thrown if a parameter is null.
     *
     * @param a
     *            Double
     * @param b
     *            Double
     * @return double
     */
    public static double multiplyDoubles(Double a, Double b) {
        return getDouble(a) * getDouble(b);
    }

    /**
     * NaN factors count as 0 as well, so any missing factor makes the product 0.
     */
    public static double multiplyDoubles(Double a, Double b, Double c) {
        return getDouble(a) * getDouble(b) * getDouble(c);
    }

    /**
     * Makes the difference of the parameters. If one of the parameters is null it is replaced by 0. No exception will
     * be thrown if a parameter is null.
     *
     * @param a
     *            Double
     * @param b
     *            Double
     * @return double
     */
    public static double substractDoubles(Double a, Double b) {
        return getDouble(a) - getDouble(b);
    }

    /**
     * Primitive overload: nothing can be null, and NaN passes through into the boxed result.
     */
    public static Double substractDoubles(double a, double b) {
        return a - b;
    }

    public static Double substractOrNull(Double a, Double b) {
        // Null only when both sides are missing; a single missing side counts as 0, so (null, 2.0)
        // gives -2.0.
        if (isNaNOrNull(a) && isNaNOrNull(b)) {
            return null;
        }
        return substract(a, b);
    }

    /**
     * Returns the value of the Double. If the Double is null returns 0.0.
     *
     * @param value
     *            Double
     * @return double
     */
    public static double getDouble(Double value) {
        // NaN is mapped to 0 as well, so every helper built on getDouble treats NaN exactly like
        // null.
        return isNaNOrNull(value) ? 0D : value.doubleValue();
    }

    /**
     * Returns the value of the Double. If the Double is null returns Double.NaN.
     *
     * @param value
     *            Double
     * @return double
     */
    public static double getDoubleOrNaN(Double value) {
        return isNaNOrNull(value) ? Double.NaN : value.doubleValue();
    }

    public static double getDouble(boolean value) {
        return Boolean.TRUE.equals(value) ? 1D : 0D;
    }

    /**
     * Returns the Double represented in the String.
     *
     * @param value
     *            String
     * @param defaultValue
     *            double
     * @return Double
     */
    public static Double getDouble(String value, double defaultValue) {
        try {
            // Null input and unparseable text both fall back to defaultValue, which is boxed on
            // return.
            return value == null ? defaultValue : new Double(Double.parseDouble(value));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static Double getDouble(String value) {
        // There is no catch here, so malformed text throws NumberFormatException, whereas
        // parseDouble returns null.
        return value == null ? null : Double.parseDouble(value);
    }

    /**
     * Returns the Double represented in the String.
     *
     * @param value
     *            String
     * @return Double
     */
    public static Double parseDouble(String value) {
        try {
            return (value == null) ? null : Double.valueOf(value);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the Float object represented in the String.
     *
     * @param value
     *            String
     * @return Float
     */
    public static Float parseFloat(String value) {
        try {
            return (value == null) ? null : Float.valueOf(value);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the value of the Double. If the Double is null returns 0.0.
     *
     * @param value
     *            Double
     * @return float
     */
    public static float getFloat(Double value) {
        return isNaNOrNull(value) ? 0F : value.floatValue();
    }

    public static Double getDouble(double value) {
        // Only NaN is replaced; infinities pass through unchanged.
        return (Double.isNaN(value) ? 0D : value);
    }

    public static Float getFloat(double value) {
        return (Double.isNaN(value) ? 0F : new Float(value));
    }

    /**
     * Returns the value of the Double. If the Double is null returns 0.
     *
     * @param value
     *            Double
     * @return int
     */
    public static int getInt(Double value) {
        // intValue truncates toward zero and clamps to the int range, so 2.9 gives 2 and -2.9
        // gives -2.
        return isNaNOrNull(value) ? 0 : value.intValue();
    }

    public static Integer getInteger(Double value) {
        // Same conversion as getInt, but a missing value gives null instead of 0.
        return isNaNOrNull(value) ? null : Integer.valueOf(value.intValue());
    }

    public static boolean isNaNOrNull(Double value) {
        if (value == null) {
            return true;
        }
        return Double.isNaN(value.doubleValue());
    }

    public static boolean isNaN(Double value) {
        if (value == null) {
            // Unlike isNaNOrNull, this reports null as not NaN.
            return false;
        }
        return Double.isNaN(value.doubleValue());
    }

    public static boolean isNaNOrNullOrAlmostZero(Double value) {
        // equals with its default 1e-8 tolerance catches near-zero values, so 5e-9 counts as zero.
        return isNaNOrNullOrZero(value) || equals(value, ZERO);
    }

    public static boolean isNaNOrNullOrAlmostZero(Double value, Double precision) {
        return isNaNOrNullOrZero(value) || equals(value, ZERO, precision);
    }

    public static boolean isNaNOrNullOrZero(Double value) {
        return isNaNOrNull(value) || value.doubleValue() == 0D;
    }

    public static boolean isNaNOrZero(double value) {
        // ZERO is unboxed, so -0.0 also counts as zero.
        return Double.isNaN(value) || value == ZERO;
    }

    public static boolean isNaNOrInfiniteOrZero(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value == ZERO;
    }

    public static boolean isNaNOrInfinite(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public static Double divide(Double v1, Double v2) {
        // Null when the numerator is missing or the denominator is null, NaN or within 1e-10 of
        // zero, so (1.0, 0.0) gives null and (1.0, 4.0) gives 0.25.
        return isNaNOrNull(v1) || isNaNOrNullOrAlmostZero(v2, 1e-10) ? null : v1 / v2;
    }

    public static Double invert(Double v1) {
        // Follows divide's rules, so 0, null and NaN all give null.
        return divide(new Double(1), v1);
    }

    public static Double invertSign(Double value) {
        // Null, NaN and zero are returned as given rather than negated.
        if (DoubleUtils.isNaNOrNullOrZero(value)) {
            return value;
        }
        return DoubleUtils.multiply(-1D, value);
    }

    public static Double divide(double v1, double v2) {
        // The primitive v2 is boxed for the almost-zero check, which uses the same 1e-10 tolerance
        // as the boxed overload.
        return Double.isNaN(v1) || isNaNOrNullOrAlmostZero(v2, 1e-10) ? null : v1 / v2;
    }

    public static Double multiply(Double v1, Double v2) {
        // Any missing factor gives null; the three-argument form chains this, so one missing
        // factor makes the whole product null.
        return isNaNOrNull(v1) || isNaNOrNull(v2) ? null : v1 * v2;
    }

    public static Double multiply(Double v1, Double v2, Double v3) {
        return multiply(multiply(v1, v2), v3);
    }

    public static Double sum(Double v1, Double v2) {
        // Never null, because missing operands count as 0.
        return getDouble(v1) + getDouble(v2);
    }

    public static Double sum(Double... values) {
        // Starts at null, but the first step turns it into a number, so only an empty argument
        // list returns null; (1.0, null, 2.0) gives 3.0.
        Double valuesSum = null;
        for (Double value : values) {
            // Two Double arguments select the fixed-arity sum, not this varargs method, because
            // Java prefers the fixed-arity form.
            valuesSum = sum(valuesSum, value);
        }
        return valuesSum;
    }

    public static Double sumOrNull(Double... values) {
        // Stays null until the first real value and afterwards adds 0 for missing ones, so (null,
        // NaN) gives null and (null, 2.0, null) gives 2.0.
        Double valuesSum = null;
        for (Double value : values) {
            valuesSum = sumOrNull(valuesSum, value, true);
        }
        return valuesSum;
    }

    public static Double sumOrNull(Double v1, Double v2, boolean nullAllowed) {
        if (isNaNOrNull(v1) && isNaNOrNull(v2)) {
            // When nullAllowed is false, two missing values give 0.0 instead of null.
            return nullAllowed ? null : Double.valueOf(0d);
        }
        return sum(v1, v2);
    }

    /**
     * Sums both values, or returns null if one of them is null or NaN.
     *
     * @param a
     *            Double
     * @param b
     *            Double
     * @return Double
     */
    public static Double sumNullSafe(Double a, Double b) {
        return isNaNOrNull(a) || isNaNOrNull(b) ? null : getDouble(a) + getDouble(b);
    }

    public static Double substract(Double v1, Double v2) {
        return getDouble(v1) - getDouble(v2);
    }

    public static Double substractNullSafe(Double a, Double b) {
        return isNaNOrNull(a) || isNaNOrNull(b) ? null : substract(a, b);
    }

    public static Double getMax(Double double1, Double double2) {
        // A null on either side yields the other argument, and equal values return the first.
        if (double1 == null) {
            return double2;
        } else if (double2 == null) {
            return double1;
        } else {
            return (double1 - double2) >= 0 ? double1 : double2;
        }
    }

    public static Double getMax(List<Double> values) {
        // get(0) throws on an empty list. The first element is then compared with itself, which
        // leaves it unchanged, and the pairwise rule skips null entries.
        Double max = values.get(0);
        for (Double value : values) {
            max = getMax(max, value);
        }
        return max;
    }

    public static Double getMin(Double double1, Double double2) {
        // Mirror of getMax: a null yields the other argument and ties keep the first.
        if (double1 == null) {
            return double2;
        } else if (double2 == null) {
            return double1;
        } else {
            return (double1 - double2) <= 0 ? double1 : double2;
        }
    }

    public static Double getMin(List<Double> values) {
        Double min = values.get(0);
        for (Double value : values) {
            min = getMin(min, value);
        }
        return min;
    }

    public static Double abs(Double d1) {
        // NaN also gives null.
        if (isNaNOrNull(d1)) {
            return null;
        }
        return Math.abs(d1);
    }

    public static String toString(double value, int precision) {
        // Uses the pooled format: one to precision fraction digits, a '.' separator and no
        // grouping, so (2.0, 3) gives "2.0" and (1.23456, 3) gives "1.235".
        DecimalFormat decimalFormat = createDecimalFormat(precision);
        synchronized (decimalFormat) {
            return decimalFormat.format(value);
        }
    }

    public static String toString(Double value, int precision) {
        if (value == null) {
            return "";
        }
        DecimalFormat decimalFormat = createDecimalFormat(precision);
        synchronized (decimalFormat) {
            return decimalFormat.format(value);
        }
    }

    public static String toString(Double value) {
        if (value == null) {
            return "";
        }
        // TODO change into a thread local variable
        DecimalFormat decimalFormat = createDecimalFormat(PRECISION);
        synchronized (decimalFormat) {
            // Rounds half up to six digits with round before formatting, so 1.0/3 prints
            // "0.333333".
            return decimalFormat.format(round(value, PRECISION));
        }
    }

    public static String toString(double value) {
        // Boxes the primitive so it gets the six-digit rounding of toString(Double).
        return toString(Double.valueOf(value));
    }

    public static String toString(Float value) {
        if (value == null) {
            return "";
        }
        DecimalFormat decimalFormat = createDecimalFormat(PRECISION);
        synchronized (decimalFormat) {
            // Same rounding and pooled format as the Double overload, applied to the float widened
            // to double.
            return decimalFormat.format(round(value, PRECISION));
        }
    }

    public static String toString(Double value, Locale locale) {
        return toString(value, locale, MAXIMUM_FRACTION_DIGITS, "");
    }

    public static String toString(Double value, Locale locale, int maximumFractionDigits, String suffix) {
        if (locale == null) {
            // A null locale falls back to the locale-free six-digit format, which also turns a
            // null value into "".
            return toString(value);
        }
        if (value == null) {
            return "";
        }
        // Builds a fresh NumberFormat on each call, so it needs no pooling or locking. Grouping
        // and separators follow the locale, so 1234.5 with Locale.US and 4 digits gives "1,234.5".
        NumberFormat decimalFormat = NumberFormat.getInstance(locale);
        decimalFormat.setMaximumFractionDigits(maximumFractionDigits);
        // At least one fraction digit unless the maximum is 0, in which case only whole numbers
        // are printed.
        decimalFormat.setMinimumFractionDigits(maximumFractionDigits == 0 ? 0 : 1);
        return decimalFormat.format(value) + suffix;
    }

    public static DecimalFormat createDecimalFormat(int precision) {
        DecimalFormat decimalFormat = decimalPool.get(precision);
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
            // The format is fully configured before it is put in the pool. Two threads may both
            // create one; the last put wins.

            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(precision);
            // getDecimalFormatSymbols returns a copy, so the changed separator takes effect only
            // once the symbols are set back on the format.
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            decimalPool.put(precision, decimalFormat);
        }
        return decimalFormat;
    }

    /**
     * Creates a Decimal Format
     */
    public static DecimalFormat createdisplayDoubleFormat(int precision) {
        DecimalFormat decimalFormat = displayPool.get(precision);
        if (decimalFormat == null) {
            // Thousands grouping; only the decimal separator is overridden, so the grouping symbol
            // comes from the default locale.
            decimalFormat = new DecimalFormat("###,##0.00");

            decimalFormat.setMinimumFractionDigits(2);
            // Prints two to five fraction digits, so 1234567.891234 gives "1,234,567.89123".
            decimalFormat.setMaximumFractionDigits(5);
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            displayPool.put(precision, decimalFormat);
        }
        return decimalFormat;
    }

    public static DecimalFormat createPercentFormat(int precision) {
        // Not pooled: each call builds a new instance that the caller owns. The percent pattern
        // multiplies by 100, so 0.1234 with precision 2 prints "12.34%".
        DecimalFormat decimalFormat = new DecimalFormat("0.0%");
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(precision);
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }

    public static DecimalFormat getDecimalFormatInstance() {
        // Builds a new instance for the default locale; passing 0 as the separator keeps the
        // locale's own separator.
        return initialiseFormat((DecimalFormat) DecimalFormat.getNumberInstance(), (char) 0);
    }

    public static DecimalFormat getPercentFormatInstance() {
        return getPercentFormatInstance((char) 0);
    }

    private static DecimalFormat getPercentFormatInstance(char decimalSeparator) {
        return initialiseFormat((DecimalFormat) DecimalFormat.getPercentInstance(Locale.getDefault()), decimalSeparator);
    }

    private static DecimalFormat initialiseFormat(DecimalFormat decimalFormat, char decimalSeparator) {
        // Turns grouping on and fixes four fraction digits; the symbols set here make NaN print as
        // a single space.
        decimalFormat.setDecimalFormatSymbols(getDecimalFormatSymbolsInstance(decimalSeparator));
        decimalFormat.setGroupingUsed(true);
        decimalFormat.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        decimalFormat.setMinimumFractionDigits(MINIMUM_FRACTION_DIGITS);
        return decimalFormat;
    }

    private static DecimalFormatSymbols getDecimalFormatSymbolsInstance(char decimalSeparator) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatSymbols.setNaN(" ");
        // 0 is the sentinel for keeping the default locale's separator.
        if (decimalSeparator != 0) {
            decimalFormatSymbols.setDecimalSeparator(decimalSeparator);
        }
        return decimalFormatSymbols;
    }

    public static double round(Double value, int precision) {
        double base = Math.pow(10, precision);
        // Math.round rounds halves toward positive infinity, so (1.25, 1) gives 1.3 and (-1.25, 1)
        // gives -1.2; a null value throws on unboxing.
        return Math.round(value.doubleValue() * base) / base;
    }

    public static double round(Float value, int precision) {
        double base = Math.pow(10, precision);
        return Math.round(value * base) / base;
    }

    public static boolean equals(Double d1, Double d2) {
        // Default absolute tolerance of 1e-8.
        return equals(d1, d2, 1e-8);
    }

    public static boolean equals(Double d1, Double d2, double precision) {
        // Two missing values are equal and one missing value equals nothing. Otherwise the
        // difference may be up to precision inclusive, so (1.0, 1.000000005) counts as equal under
        // the default.
        if (isNaNOrNull(d1) && isNaNOrNull(d2)) {
            return true;
        }

        if (isNaNOrNull(d1) || isNaNOrNull(d2)) {
            return false;
        }

        return Math.abs(d1 - d2) <= precision;
    }

    public static boolean isLesserThan(Double doubleInf, Double doubleSup) {
        if (isNaNOrNull(doubleInf) && isNaNOrNull(doubleSup)) {
            return false;
        }
        // A missing value sorts below any real number. The same holds in isGreaterThan, so (null,
        // 5) is "lesser" but not "greater".
        if (isNaNOrNull(doubleInf)) {
            return true;
        }
        if (isNaNOrNull(doubleSup)) {
            return false;
        }
        return doubleInf < doubleSup;
    }

    public static boolean isGreaterThan(Double doubleInf, Double doubleSup) {
        // Mirror of isLesserThan: a number is greater than a missing value, and a missing value is
        // greater than nothing.
        if (isNaNOrNull(doubleInf) && isNaNOrNull(doubleSup)) {
            return false;
        }
        if (isNaNOrNull(doubleInf)) {
            return false;
        }
        if (isNaNOrNull(doubleSup)) {
            return true;
        }
        return doubleInf > doubleSup;
    }

    public static boolean isLesserOrEqualsThan(Double doubleInf, Double doubleSup) {
        // Two missing values give false here, although equals treats them as equal.
        if (isNaNOrNull(doubleInf) && isNaNOrNull(doubleSup)) {
            return false;
        }
        if (isNaNOrNull(doubleInf)) {
            return true;
        }
        if (isNaNOrNull(doubleSup)) {
            return false;
        }
        return doubleInf <= doubleSup;
    }

    public static boolean isGreaterOrEqualsThan(Double doubleInf, Double doubleSup) {
        // Same missing-value rules as isGreaterThan, and two missing values give false.
        if (isNaNOrNull(doubleInf) && isNaNOrNull(doubleSup)) {
            return false;
        }
        if (isNaNOrNull(doubleInf)) {
            return false;
        }
        if (isNaNOrNull(doubleSup)) {
            return true;
        }
        return doubleInf >= doubleSup;
    }

    public static void resetPools() {
        // Later create calls build new formats; instances already handed out keep working but are
        // no longer shared through the pools.
        decimalPool.clear();
        displayPool.clear();
    }

    public static Float convertToFloat(Object value) {
        // Null stays null, any Number is narrowed to float, and any other object gives NaN rather
        // than an exception.
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.NaN;
    }

    public static Double convertToDouble(Object value) {
        // Same rules as convertToFloat, at double width.
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.NaN;
    }

    public static Double divideWithCheckAlmostZero(Double value1, Double value2) {
        // Uses the 1e-8 tolerance of equals, wider than divide's 1e-10, so a divisor of 5e-9 gives
        // null here. A null divisor fails equals and reaches divide, which also returns null.
        if (!equals(value2, ZERO)) {
            return divide(value1, value2);
        }
        return null;
    }

    public static Double sqrt(Double value) {
        // Missing or negative input gives null instead of NaN.
        return isNaNOrNull(value) || value < 0 ? null : Math.sqrt(value);
    }

    public static boolean hasDecimalPortion(double value) {
        // % keeps the sign of the value, hence the abs: 2.5 and -2.5 give true and -3.0 gives
        // false. NaN and infinity give false because their remainder is NaN.
        return Math.abs(value % 1D) > 0;
    }

    /**
     * If value is almost 0 will return ZERO, else value
     */
    public static Double roundToZero(Double value, Double precision) {
        // A missing value gives null; precision is unboxed for equals, so a null precision throws.
        if (isNaNOrNull(value)) {
            return null;
        }
        // With precision 1e-6, a value of 1e-9 is replaced by ZERO.
        if (DoubleUtils.equals(ZERO, value, precision)) {
            return ZERO;
        }
        return value;
    }

}
