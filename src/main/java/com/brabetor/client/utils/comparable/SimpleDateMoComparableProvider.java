/*
 * Supplies, for each managed object, a Comparable that pairs the object with a MoFieldComparator
 * on one configured date field and direction, so objects sort by that date.
 */
package com.brabetor.client.utils.comparable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class SimpleDateMoComparableProvider implements MoComparableProvider {

    private final DateField dateToCompare;
    /**
     * Passed unchanged to MoFieldComparator as its direction flag.
     */
    private final boolean ascending;

    public SimpleDateMoComparableProvider(DateField dateToCompare, boolean ascending) {

        this.dateToCompare = dateToCompare;
        this.ascending = ascending;
    }

    @Override
    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {

        // A new MoComparable and a new comparator are created on every call; both share the same
        // stored field and direction.
        return new MoComparable(mo, new MoFieldComparator((Field)dateToCompare,ascending));
    }
}
