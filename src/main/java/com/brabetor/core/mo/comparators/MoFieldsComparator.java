/*
 * Compares managed objects field by field through an ordered list of field comparators, returning
 * the first non-zero result. The list is kept by reference, so fields added to it later also take
 * part.
 */
package com.brabetor.core.mo.comparators;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.AbstractComparator;

import java.util.List;

class MoFieldsComparator extends AbstractComparator<ManagedObject> {

    private final List<MoFieldComparator> moFieldComparators;

    MoFieldsComparator(final List<MoFieldComparator> moFieldComparators) {
        this.moFieldComparators = moFieldComparators;
    }

    @Override
    protected int safeCompare(ManagedObject o1, ManagedObject o2) {
        for (MoFieldComparator moFieldComparator : moFieldComparators) {
            // Calls safeCompare directly rather than compare, so each field comparator's inherited
            // compare logic is not run for the individual fields.
            int i = moFieldComparator.safeCompare(o1, o2);
            if (i != 0) {
                return i;
            }
        }
        return 0;
    }
}
