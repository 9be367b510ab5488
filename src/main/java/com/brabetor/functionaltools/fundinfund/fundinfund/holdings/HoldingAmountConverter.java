/*
 * Declares a conversion for holding records and for single amounts. The shared NO_CONVERSION
 * instance returns the holding object and the value unchanged, null included.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.mo.ManagedObject;

public interface HoldingAmountConverter {
    HoldingAmountConverter NO_CONVERSION = new HoldingAmountConverter() {

        @Override
        public ManagedObject convertHoldingMo(ManagedObject holdingMo) {
            return holdingMo;
        }

        @Override
        public Double convert(Double value) {
            return value;
        }
    };

    ManagedObject convertHoldingMo(final ManagedObject holdingMo);

    Double convert(Double value);
}
