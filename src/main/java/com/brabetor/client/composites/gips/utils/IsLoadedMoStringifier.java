/*
 * Turns a managed object into a "loaded" or "calculated" label read from a boolean field,
 * following the same rule as IsLoadedIconConverter's icon choice.
 */
package com.brabetor.client.composites.gips.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class IsLoadedMoStringifier implements MoStringifier {

    private final BooleanField isLoadedField;

    public IsLoadedMoStringifier(BooleanField isLoadedField) {
        this.isLoadedField = isLoadedField;
    }

    @Override
    public String toString(ManagedObject gipsPortfolioReturnsMo, ReadOnlyMoSet moSet) {
        Boolean isLoaded = gipsPortfolioReturnsMo.get(isLoadedField);
        // Only Boolean.TRUE gives the loaded label; null or false gives the calculated one, and
        // the moSet argument is not read.
        if (Boolean.TRUE.equals(isLoaded)) {
            return ATRResource.getString("loaded.label");
        }
        return ATRResource.getString("calculated.label");
    }
}
