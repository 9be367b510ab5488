/*
 * Labels a firm with its usual text and, when its closed period date is set, appends " - ", the
 * date field's display name, " : " and the formatted date. The name and both stringifiers are
 * taken from the description handler once, at construction.
 */
package com.brabetor.client.impact.impacttrigger.firm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsFirmType;

public class FirmTriggerStringifier implements MoStringifier {

    private final String closePeriodDate;
    private final MoStringifier firmStringifier;
    private final MoStringifier dateStringifier;

    public FirmTriggerStringifier(MoDescriptionHandler descriptionHandler) {
        closePeriodDate = descriptionHandler.getName(GipsFirmType.CLOSED_PERIOD_DATE);
        firmStringifier = descriptionHandler.getStringifier(GipsFirmType.INSTANCE);
        dateStringifier = descriptionHandler.getStringifier(GipsFirmType.CLOSED_PERIOD_DATE);
    }

    @Override
    public String toString(ManagedObject firmMo, ReadOnlyMoSet moSet) {
        StringBuilder stringifiedFirm = new StringBuilder(firmStringifier.toString(firmMo, moSet));
        // Without a closed period date the label is just the firm text, with no trailing
        // separator.
        if (firmMo.get(GipsFirmType.CLOSED_PERIOD_DATE) != null) {
            stringifiedFirm
                .append(" - ").append(closePeriodDate).append(" : ")
                .append(dateStringifier.toString(firmMo, moSet));
        }
        return stringifiedFirm.toString();
    }
}
