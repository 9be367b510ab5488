/*
 * Produces a display label for a composite, setting or firm row, depending on its kind. Firm rows
 * show the linked firm through FIRM_ID. Setting rows show the linked composite through
 * COMPOSITE_ID, then " / ", then the row's own label. Any other row shows only its own label. For
 * example, a setting whose composite renders as A and which itself renders as B gives "A / B".
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

class SettingFullNameStringifier implements MoStringifier
{
    private final MoStringifier stringifier = TypeStringifiers.getStringifier(CompositeAndSettingType.INSTANCE);
    /**
     * Follows COMPOSITE_ID and renders the linked object with the stringifier for PortfolioType.
     * The firm stringifier below does the same through FIRM_ID with GipsFirmType.
     */
    private final MoLinkStringifier compositeStringifier = new MoLinkStringifier(CompositeAndSettingType.COMPOSITE_ID, TypeStringifiers.getStringifier(PortfolioType.INSTANCE));
    private final MoLinkStringifier firmStringifier = new MoLinkStringifier(CompositeAndSettingType.FIRM_ID, TypeStringifiers.getStringifier(GipsFirmType.INSTANCE));

    public String toString(ManagedObject compositeAndSettingMo, ReadOnlyMoSet moSet)
    {
        // The firm check comes first, so a row that is a firm is labelled as a firm even if the
        // setting check would also accept it.
        if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
        {
            return firmStringifier.toString(compositeAndSettingMo, moSet);
        }
        else if (CompositeAndSettingType.isSettingMo(compositeAndSettingMo))
        {
            return compositeStringifier.toString(compositeAndSettingMo, moSet) + " / " + stringifier.toString(compositeAndSettingMo, moSet);
        }
        else
        {
            return stringifier.toString(compositeAndSettingMo, moSet);
        }
    }
}
