/*
 * Shows a matrix line as the name of its instrument, found in the MoSet under the key built from
 * the line's instrument id and release number.
 */
package com.brabetor.client.risk.exante.matrix.renderers;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class MatrixInstrumentStringifier implements MoStringifier {
    private final IntegerField instrumentField;
    private final IntegerField instrReleaseField;

    public MatrixInstrumentStringifier(IntegerField instrumentField, IntegerField instrReleaseField) {
        this.instrumentField = instrumentField;
        this.instrReleaseField = instrReleaseField;

    }

    @Override
    public String toString(ManagedObject lineMo, ReadOnlyMoSet moSet) {
        final Integer instrId = lineMo.get(instrumentField);
        final Integer release = lineMo.get(instrReleaseField);

        // Id and release together form the key, so the same id with another release finds a
        // different record. A matching record must be present, since its name is read directly.
        final ManagedObject attrInstrMo = moSet.findMo(KeyBuilder.init(ATTRInstrumentType.INSTANCE)
                .set(ATTRInstrumentType.ID, instrId).set(ATTRInstrumentType.RELEASE_NUMBER, release).getKey());

        return attrInstrMo.get(ATTRInstrumentType.NAME);
    }

}
