/*
 * Orders managed objects by the value one metamodel field holds on each. Flags set in the
 * constructors choose descending order, case-insensitive text comparison, and whether the
 * null-handling helper from Utils or its null-last variant is used.
 */
package com.brabetor.core.mo.comparators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.Utils;

public class MoFieldComparator extends AbstractComparator<ManagedObject> {

    protected final Field field;
    private final boolean ascending;
    private final boolean ignoreCase;
    private final boolean nullValueFirst;

    public MoFieldComparator(final Field field) {
        this(field, true);
    }

    public MoFieldComparator(final Field field, final boolean isAscending) {
        this.field = field;
        this.ascending = isAscending;
        this.ignoreCase = false;
        // The shorter constructors leave ignoreCase false and nullValueFirst true.
        this.nullValueFirst = true;
    }

    public MoFieldComparator(final Field field, final boolean isAscending, final boolean ignoreCase) {
        this.field = field;
        this.ascending = isAscending;
        this.ignoreCase = ignoreCase;
        this.nullValueFirst = true;
    }

    public MoFieldComparator(final Field field, final boolean isAscending, final boolean ignoreCase,
                             final boolean nullValueFirst) {
        this.field = field;
        this.ascending = isAscending;
        this.ignoreCase = ignoreCase;
        this.nullValueFirst = nullValueFirst;
    }

    @Override
    protected int safeCompare(final ManagedObject mo1, final ManagedObject mo2) {
        // The raw field values are cast to Comparable, so a field holding a non-Comparable value
        // throws ClassCastException here.
        Comparable val1 = (Comparable) mo1.get(field);
        Comparable val2 = (Comparable) mo2.get(field);
        // Case folding applies only when both values are non-null; otherwise the code falls
        // through to the null-aware helpers below. Both values are compared through toString, so
        // "abc" against "ABD" is negative ascending and positive descending, where the arguments
        // are swapped.
        if (ignoreCase && val1 != null && val2 != null) {
            String s1 = val1.toString();
            String s2 = val2.toString();
            return ascending ? s1.compareToIgnoreCase(s2) : s2.compareToIgnoreCase(s1);
        }
        // Descending order swaps the two arguments rather than negating the result.
        if (nullValueFirst) {
            return ascending ? Utils.compare(val1, val2) : Utils.compare(val2, val1);
        } else {
            return ascending ? Utils.compareWithNullValueLast(val1, val2) : Utils.compareWithNullValueLast(val2, val1);
        }

    }
}
