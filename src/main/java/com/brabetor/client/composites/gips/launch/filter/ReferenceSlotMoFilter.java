/*
 * Narrows setting objects to the reference slot id set through update. With no id, or for objects
 * that CompositeAndSettingType.isSettingMo does not report as settings, every object passes.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.CompositeAndSettingType;

class ReferenceSlotMoFilter implements MoFilter {

    private Integer refSlotId;

    @Override
    public boolean accept(final ManagedObject compositeAndSettingMo) {
        if (refSlotId == null) {
            return true;
        }

        if (!CompositeAndSettingType.isSettingMo(compositeAndSettingMo)) {
            return true;
        }

        // Utils.equals compares the object's REFERENCE_SLOT_ID with the chosen id.
        return Utils.equals(compositeAndSettingMo.get(CompositeAndSettingType.REFERENCE_SLOT_ID), refSlotId);

    }

    public void update(final Integer refSlotId) {
        this.refSlotId = refSlotId;
    }

}
