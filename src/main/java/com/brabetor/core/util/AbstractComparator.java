package com.brabetor.core.util;

import java.util.Comparator;

/**
 * Comparator that settles nulls itself (null sorts before any object) and hands two non-null
 * objects to {@link #safeCompare(Object, Object)}.
 */
public abstract class AbstractComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        return safeCompare(o1, o2);
    }

    /**
     * Compares two objects, neither of them null.
     */
    protected abstract int safeCompare(T o1, T o2);
}
