/*
 * Turns a GIPS firm association into the code of the firm it links to through its firm id, using
 * the description handler's stringifier for the firm code attribute.
 */
package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

/**
 * MoStringifier giving the code of the firm of a GIPS firm association
 */
public class FirmCodeStringifier implements MoStringifier {

    private final MoStringifier moStringifier;

    public FirmCodeStringifier(MoDescriptionHandler descriptionHandler) {
        this.moStringifier = descriptionHandler.getStringifier(GipsFirmType.CODE);
    }

    @Override
    public String toString(ManagedObject assocMO, ReadOnlyMoSet moSet) {
        ManagedObject firmMo = MoLinkUtils.findTargetMo(assocMO, GipsFirmAssocType.FIRM_ID, moSet);
        // When the linked firm is not in the given set, an empty string is returned instead of a
        // code.
        if (firmMo == null) {
            return "";
        }
        return moStringifier.toString(firmMo, moSet);
    }

}
