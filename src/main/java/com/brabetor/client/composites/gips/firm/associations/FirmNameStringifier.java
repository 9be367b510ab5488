package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

/**
 * MoStringifier giving the name of the firm of a GIPS firm association,
 * or a restricted marker with the firm id when the firm is not available
 */
public class FirmNameStringifier implements MoStringifier {

    private final MoStringifier moStringifier;

    public FirmNameStringifier(MoDescriptionHandler descriptionHandler) {
        this.moStringifier = descriptionHandler.getStringifier(GipsFirmType.NAME);
    }

    @Override
    public String toString(ManagedObject assocMO, ReadOnlyMoSet moSet) {
        // A firm absent from the set gets the restricted marker plus its id, for example the
        // marker followed by " [12]" for firm id 12, which keeps such rows distinct and lets
        // AssocMoComparableProvider sort them last.
        ManagedObject firmMo = MoLinkUtils.findTargetMo(assocMO, GipsFirmAssocType.FIRM_ID, moSet);
        if (firmMo == null) {
            return ATRResource.getString("group.management.restricted") + " [" + assocMO.get(GipsFirmAssocType.FIRM_ID) + "]";
        }
        return moStringifier.toString(firmMo, moSet);
    }

}
