/*
 * Keeps composite result objects whose REFERENCE_SLOT_ID equals the id set through update. A null
 * id disables the check.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

class ResultReferenceSlotMoFilter implements MoFilter {

    private Integer referenceSlotId;

    @Override
    public boolean accept(final ManagedObject compositeResultMo) {
        if (referenceSlotId == null) {
            return true;
        }
        // Unlike the setting-side filter, this check applies to every object, and once an id is
        // set it rejects a null object.
        return compositeResultMo != null
        && Utils.equals(
                compositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID),
                referenceSlotId);
    }

    void update(final Integer referenceSlotId) {
        this.referenceSlotId = referenceSlotId;
    }

}
