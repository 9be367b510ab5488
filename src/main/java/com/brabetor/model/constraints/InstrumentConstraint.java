/*
 * Registers on the instrument type a constraint from the inherited instrument logic, pointing it
 * at the OTC portfolio reference field.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.InstrumentType;

public class InstrumentConstraint extends AbstractInstrConstraint {

    @Override
    protected Field getPortfRefField() {
        return InstrumentType.OTC_PORTF_ID;
    }

    public static void register() {
        InstrumentType.INSTANCE.registerAdditionalData(ID, new InstrumentConstraint());
    }

}
