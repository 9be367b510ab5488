/*
 * Renders a group line as its group code, the label UdGroupMatrixLinesManager hands out for matrix
 * entities.
 */
package com.brabetor.client.risk.exante.matrix.renderers;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class MatrixUdGroupStringifier implements MoStringifier {
    private final StringField udGroupField;

    public MatrixUdGroupStringifier(StringField udGroupField) {
        this.udGroupField = udGroupField;
    }

    @Override
    public String toString(ManagedObject lineMo, ReadOnlyMoSet moSet) {
        // No MoSet lookup is needed, since the code is stored on the line itself.
        return lineMo.get(udGroupField);
    }
}
