/*
 * Instrument constraint for ATTR instrument references that uses the OTC portfolio id as its
 * portfolio field; register attaches an instance to that type under ID.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

public class ATTRInstrRefConstraint extends AbstractInstrConstraint {

    @Override
    protected Field getPortfRefField() {
        return ATTRInstrRefType.OTC_PORTF_ID;
    }

    public static void register() {
        ATTRInstrRefType.INSTANCE.registerAdditionalData(ID, new ATTRInstrRefConstraint());
    }
}
