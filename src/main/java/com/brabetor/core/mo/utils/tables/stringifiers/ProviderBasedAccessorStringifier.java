/*
 * Column stringifier for a ProviderBasedAccessor, taking its MoStringifier from an external
 * FieldStringifierProvider for the accessor's model field.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;

class ProviderBasedAccessorStringifier extends AbstractTableModelStringifiers {
    ProviderBasedAccessorStringifier(ProviderBasedAccessor providerBasedAccessor,
                                     TableModels.FieldStringifierProvider stringifierProvider, OpStringifierProperties properties) {
        super(providerBasedAccessor, createStringifier(providerBasedAccessor, stringifierProvider, properties));
    }

    private static MoStringifier createStringifier(ProviderBasedAccessor providerBasedAccessor, TableModels.FieldStringifierProvider stringifierProvider, OpStringifierProperties properties) {
        // Locale, floor and precision are unpacked from the properties here, so the provider sees
        // only those three settings and not the rest of the properties object.
        return stringifierProvider.getStringifier(providerBasedAccessor.getModelField(), properties.getLocale(), properties.getFloor(), properties.getPrecision());
    }
}
