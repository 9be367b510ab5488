/*
 * Turns a currency object into display text using the registered currency stringifier, and shows a
 * localized default-currency label instead when no currency is given.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TCurrencyType;

public class CurrencyNullStringifier implements MoStringifier {

    /**
     * Looked up once per instance from the stringifiers registered for the currency type, then
     * used for every non-null currency.
     */
    private final MoStringifier currencyStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);

    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        if (mo == null) {
            return ATRResource.getString("composite.defaultCurrency");
        }
        return this.currencyStringifier.toString(mo, moSet);
    }

}
