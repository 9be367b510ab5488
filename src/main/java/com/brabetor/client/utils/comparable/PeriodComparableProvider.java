/*
 * Turns a frequency managed object into a sort key. Four specific frequency ids get fixed keys,
 * and every other id is ranked by a shared PeriodVisitorComparator that is fed the frequency's day
 * and month counts before it visits the id.
 */
package com.brabetor.client.utils.comparable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.PeriodVisitorComparator;

public class PeriodComparableProvider implements MoComparableProvider {

    /**
     * One instance is reused for every call, and its day and month counts are set again on each
     * call before the visit.
     */
    private final PeriodVisitorComparator periodVisitorComparator = new PeriodVisitorComparator();

    @Override
    public Comparable get(ManagedObject frequencyMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {

        // Special frequency ids are ranked outside of the regular period ordering
        if (frequencyMo.get(TFrequencyType.ID).intValue() == 109) return Integer.MAX_VALUE;
        // The keys -999 < -998 < -997 fix the relative order 111, 118, 110 among these three ids.
        if (frequencyMo.get(TFrequencyType.ID).intValue() == 111) return -999;
        if (frequencyMo.get(TFrequencyType.ID).intValue() == 118) return -998;
        if (frequencyMo.get(TFrequencyType.ID).intValue() == 110) return -997;

        periodVisitorComparator.setDayCount(frequencyMo.get(TFrequencyType.DAYS_NUMBER));
        periodVisitorComparator.setMonthCount(frequencyMo.get(TFrequencyType.MONTHS_NUMBER));

        // The visitor dispatches on the frequency id and leaves the resulting key in the
        // comparator, which getValue then reads back.
        TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), periodVisitorComparator);

        return periodVisitorComparator.getValue();
    }
}
