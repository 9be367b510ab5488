/*
 * Null-tolerant helpers for boxed floats: subtraction counts null as 0, division widens to double
 * and returns null for a missing operand or an exactly zero divisor, and parsing returns null on
 * bad text.
 */
package com.brabetor.core.util;

public class FloatUtils {

    public static float substractFloat(Float a, Float b) {
        float aValue = (a == null ? 0 : a.floatValue());
        float bValue = (b == null ? 0 : b.floatValue());
        // Only null is replaced here, so a NaN operand carries through into the result.
        return aValue - bValue;
    }

    public static Double divide(Float v1, Float v2) {
        // The zero check is exact, with no near-zero tolerance.
        return isNaNOrNull(v1) || isNaNOrNullOrZero(v2) ? null : getDouble(v1) / getDouble(v2);
    }

    public static boolean isNaNOrNull(Float value) {
        if (value == null) {
            return true;
        }
        return Double.isNaN(value.doubleValue());
    }

    private static boolean isNaNOrNullOrZero(Float value) {
        return isNaNOrNull(value) || (value.doubleValue() == 0D);
    }

    public static Double getDouble(Float value) {
        if (value == null) {
            return null;
        }
        return value.doubleValue();
    }

    public static String get(Float value) {
        return value == null ? "" : value.toString();
    }

    public static Float parseFloat(String value) {
        try {
            return (value == null) ? null : Float.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
