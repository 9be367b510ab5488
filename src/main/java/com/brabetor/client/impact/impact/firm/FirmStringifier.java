/*
 * Labels a firm with its usual text and adds its closed-period date when that field is set. This
 * gives "<firm label> - <field name> : <date text>", or just the firm label when the date is null.
 */
package com.brabetor.client.impact.impact.firm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsFirmType;

public class FirmStringifier implements MoStringifier {

    /**
     * Display name of the closed-period date field, used as the caption in the suffix.
     */
    private final String closePeriodDate;
    private final MoStringifier firmStringifier;
    private final MoStringifier dateStringifier;

    public FirmStringifier(final MoDescriptionHandler descriptionHandler) {
        this.closePeriodDate = descriptionHandler.getName(GipsFirmType.CLOSED_PERIOD_DATE);
        this.firmStringifier = descriptionHandler.getStringifier(GipsFirmType.INSTANCE);
        this.dateStringifier = descriptionHandler.getStringifier(GipsFirmType.CLOSED_PERIOD_DATE);
    }

    @Override
    public String toString(final ManagedObject firmMo, final ReadOnlyMoSet moSet) {
        final StringBuilder stringifiedFirm = new StringBuilder(firmStringifier.toString(firmMo, moSet));
        // Unlike the composite label, no lookup is needed, because the date is read directly from
        // the firm being labelled.
        if(null != firmMo.get(GipsFirmType.CLOSED_PERIOD_DATE)) {
            stringifiedFirm.append(" - ").append(closePeriodDate).append(" : ").append(dateStringifier.toString(firmMo, moSet));
        }
        return stringifiedFirm.toString();
    }
}
