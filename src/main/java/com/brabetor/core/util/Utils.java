package com.brabetor.core.util;

/**
 * Null-safe equality and ordering of plain objects.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Two nulls are equal; a null is never equal to a value.
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    /**
     * Compares two comparable values; null sorts before any value.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compare(Comparable c1, Comparable c2) {
        if (c1 == null && c2 == null) {
            return 0;
        }
        if (c1 == null) {
            return -1;
        }
        if (c2 == null) {
            return 1;
        }
        return c1.compareTo(c2);
    }

    /**
     * Compares two comparable values; null sorts after any value.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareWithNullValueLast(Comparable c1, Comparable c2) {
        if (c1 == null && c2 == null) {
            return 0;
        }
        if (c1 == null) {
            return 1;
        }
        if (c2 == null) {
            return -1;
        }
        return c1.compareTo(c2);
    }
}
