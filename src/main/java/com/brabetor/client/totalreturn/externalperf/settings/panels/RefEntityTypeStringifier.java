/*
 * Gives the text for a total return setting's reference entity type: a setting whose
 * REF_ENTITY_TYPE_ID equals 84 shows the localized "use.only.benchmark.calc.date" label.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

public class RefEntityTypeStringifier implements MoStringifier {

    private final MoDescriptionHandler descriptionHandler;

    public RefEntityTypeStringifier(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }

    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

        if (mo != null && TotalReturnSettingType.INSTANCE.equals(mo.getObjectType())
                && Integer.valueOf(84).equals(mo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID))) {
            return ATRResource.getString("use.only.benchmark.calc.date");
        } else {
            // A null object, another object type, or any other id, null included, falls back to
            // the field's generic name from the description handler.
            return descriptionHandler.getName(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
        }
    }
}
