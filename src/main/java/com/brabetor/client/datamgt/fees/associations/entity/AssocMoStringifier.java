/*
 * Renders an association row as text by handing it to the provider's name stringifier. A null row
 * becomes an empty string.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.client.datamgt.fees.associations.AssocInfoProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

class AssocMoStringifier implements MoStringifier {

    private final AssocInfoProvider assocInfoProvider;

    AssocMoStringifier(AssocInfoProvider assocInfoProvider) {
        this.assocInfoProvider = assocInfoProvider;
    }

    @Override
    public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
        if (assocMo == null) {
            return "";
        }
        // The stringifier is fetched from the provider on every call rather than kept in a field.
        return assocInfoProvider.getNameStringifier().toString(assocMo, moSet);
    }

}
