/*
 * Wraps each managed object in a Comparable that is ordered on one configured date field and
 * direction. It differs from SimpleDateMoComparableProvider only in the two extra false arguments
 * it gives MoFieldComparator.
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

public class SimpleDateWithNullValueLastMoComparableProvider implements MoComparableProvider {

    private final DateField dateToCompare;
    private final boolean ascending;

    public SimpleDateWithNullValueLastMoComparableProvider(DateField dateToCompare, boolean ascending) {

        this.dateToCompare = dateToCompare;
        this.ascending = ascending;
    }

    @Override
    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {

        // How these two false flags treat empty dates is decided inside MoFieldComparator, not
        // here.
        return new MoComparable(mo, new MoFieldComparator((Field)dateToCompare,ascending, false, false));
    }
}
