/*
 * Merges several holdings into one. The first holding is cloned, and each later one adds its
 * quantity and its value and exposure amounts in both currencies. All other fields come from the
 * clone of the first. An empty list gives null.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.List;

public class HoldingUtils {

    public static ManagedObject cloneHoldingAndSumValues(final List<ManagedObject> holdingMos) {
        if (holdingMos.isEmpty()) {
            return null;
        }

        ManagedObjectBuilder newHoldingBuilder = null;
        for (final ManagedObject holdingMo : holdingMos) {
            // The first element seeds the builder and is not summed again.
            if (newHoldingBuilder == null) {
                newHoldingBuilder = holdingMo.cloneBuilder();
            } else {
                sum(ATTRHoldingType.QUANTITY, newHoldingBuilder, holdingMo);

                sum(ATTRHoldingType.VALUE_IN_INSTR_CUR, newHoldingBuilder, holdingMo);
                sum(ATTRHoldingType.VALUE_IN_PORTF_CUR, newHoldingBuilder, holdingMo);

                sum(ATTRHoldingType.EXP_IN_INSTR_CUR, newHoldingBuilder, holdingMo);
                sum(ATTRHoldingType.EXP_IN_PORTF_CUR, newHoldingBuilder, holdingMo);
            }
        }

        return newHoldingBuilder.getMo();
    }

    private static void sum(final DoubleField field, final ManagedObjectBuilder refHoldingBuilder, final ManagedObject newHoldingMo) {
        // Reads the running total back from the builder before adding, so holdings with quantities
        // 10, 5 and 3 end at 18.
        refHoldingBuilder.set(field, DoubleUtils.sum(refHoldingBuilder.getMo().get(field), newHoldingMo.get(field)));
    }
}
