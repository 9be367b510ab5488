/*
 * Supplies a sort key for typogen value MOs by wrapping each MO in a MoComparable whose comparator
 * orders two values by their TYPOGEN_LEVEL integers through IntegerUtils.compare; the MoSet and
 * description handler passed in are not used.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class TypogenValueMoComparableProvider implements MoComparableProvider {

    @Override
    public Comparable<?> get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler) {
        return new MoComparable(mo, (o1, o2) -> {
            Integer currentTypogenValueLevel = o1.get(TTypogenValueType.TYPOGEN_LEVEL);
            Integer typogenValueLevel = o2.get(TTypogenValueType.TYPOGEN_LEVEL);
            return IntegerUtils.compare(currentTypogenValueLevel, typogenValueLevel);
        });
    }
}
