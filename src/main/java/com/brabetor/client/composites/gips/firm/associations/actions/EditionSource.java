/*
 * Pairs each edition source with the association link field that must not repeat in a selection
 * and with the matching warning text. This is the same pairing the two edit action subclasses
 * hard-code.
 */
package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.gips.GipsFirmAssocType;

public enum EditionSource {
    PORTFOLIO(GipsFirmAssocType.FIRM_ID),
    FIRM(GipsFirmAssocType.PORTFOLIO_ID);

    private final LinkField fieldToCheck;
    
    private EditionSource(LinkField fieldToCheck) {
        this.fieldToCheck = fieldToCheck;
    }
    
    public LinkField getFieldToCheck() {
        return fieldToCheck;
    }

    public String getSeveralTimesSameFieldMessage() {
        switch(this) {
        case PORTFOLIO: return ATRResource.getString("severalTimesSameFirm");
        case FIRM: return ATRResource.getString("severalTimesSamePortfolio");
        // Reachable only if a constant is added without its own case.
        default: throw new InvalidCodeException("Wrong edition source, only PORTFOLIO or FIRM accepted.");
        }
    }
}
