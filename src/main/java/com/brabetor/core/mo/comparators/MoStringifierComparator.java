/*
 * Orders managed objects by the text a MoStringifier produces for each, rendered against the fixed
 * read-only set given at construction. Comparison is ascending only, with an optional
 * case-insensitive mode chosen through the three-argument constructor.
 */
package com.brabetor.core.mo.comparators;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.StringUtils;

public class MoStringifierComparator extends AbstractComparator<ManagedObject> {

    private final MoStringifier stringifier;
    private final ReadOnlyMoSet moSet;
    private final boolean ignoreCase;

    public MoStringifierComparator(final MoStringifier stringifier, final ReadOnlyMoSet moSet) {
        this(stringifier, moSet, false);
    }

    public MoStringifierComparator(final MoStringifier stringifier, final ReadOnlyMoSet moSet, final boolean ignoreCase) {
        this.stringifier = stringifier;
        this.moSet = moSet;
        this.ignoreCase = ignoreCase;
    }

    @Override
    protected int safeCompare(ManagedObject o1, ManagedObject o2) {
        // Both strings are rebuilt on every comparison, so sorting n objects renders each one
        // about log n times; nothing is cached here.
        String instrName1 = stringifier.toString(o1, moSet);
        String instrName2 = stringifier.toString(o2, moSet);
        if (ignoreCase) {
            return StringUtils.compareIgnoreCase(instrName1, instrName2);
        }
        return StringUtils.compare(instrName1, instrName2);
    }
}
