/*
 * Renders a typology managed object as a label. It translates the object's external code with the
 * resource for the set's current locale, keyed by the object type's name.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.resources.ModelDescResource;

public class MoTInternalTypologyStringifier implements MoStringifier {

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // Null and the NULL object render as an empty string before moSet is used, so no locale
        // lookup happens for them.
        if (mo == null || ManagedObject.NULL.equals(mo))
            return "";
        ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
        return resource.translate(mo.getObjectType().getName(), mo.get(MoTInternalTypology.getCodeField(mo)));
    }

}
