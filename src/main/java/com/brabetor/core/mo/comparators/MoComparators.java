/*
 * Chains several comparators of managed objects into one. Each pair is tried against them in the
 * order given, and the first non-zero result wins, so later comparators only break ties.
 */
package com.brabetor.core.mo.comparators;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.AbstractComparator;

import java.util.Arrays;
import java.util.List;

public class MoComparators extends AbstractComparator<ManagedObject> {

    private final List<AbstractComparator<ManagedObject>> comparators;

    @SafeVarargs
    public MoComparators(final AbstractComparator<ManagedObject>... comparators) {
        this.comparators = Arrays.asList(comparators);
    }

    @Override
    protected int safeCompare(final ManagedObject o1, final ManagedObject o2) {
        for (final AbstractComparator<ManagedObject> comparator : comparators) {
            int i = comparator.compare(o1, o2);
            if (i != 0) {
                return i;
            }
        }
        // Reached when every comparator returned 0 or none was passed, so the two objects count as
        // equal.
        return 0;
    }
}
