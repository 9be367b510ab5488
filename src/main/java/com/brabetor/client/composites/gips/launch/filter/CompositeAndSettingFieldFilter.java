/*
 * Keeps composite-and-setting objects whose given link field holds the id last passed to update.
 * While the id is null, every object passes.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.CompositeAndSettingType;

class CompositeAndSettingFieldFilter implements MoFilter {

    private final LinkField compositeAndSettingField;

    private Integer id;

    CompositeAndSettingFieldFilter(final LinkField compositeAndSettingField) {
        this.compositeAndSettingField = compositeAndSettingField;
    }

    void update(final Integer id) {
        this.id = id;
    }

    @Override
    public boolean accept(final ManagedObject compositeAndSettingMo) {
        // Only objects that CompositeAndSettingType.isSettingMo reports as settings are narrowed;
        // every other object passes whatever the chosen id.
        if ((id == null) || (!CompositeAndSettingType.isSettingMo(compositeAndSettingMo))) {
            return true;
        }
        // Utils.equals compares the field value read from the object with the chosen id.
        return Utils.equals(compositeAndSettingMo.get(compositeAndSettingField) , id);
    }

}
