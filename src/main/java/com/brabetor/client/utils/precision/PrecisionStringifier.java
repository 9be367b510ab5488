/*
 * Formats a double field of an object with a precision chosen at run time: the last value accepted
 * in a PrecisionAction, or otherwise the field's own display precision. Each call builds a
 * throwaway field named tmp that carries the field's display format with that precision, because
 * DoubleStringifier takes its format from a field.
 */
package com.brabetor.client.utils.precision;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.stringifier.DoubleStringifier;

public class PrecisionStringifier implements MoStringifier {
    protected DoubleField valuefield;
    private final PrecisionAction precisionAction;

    public PrecisionStringifier(DoubleField valuefield, PrecisionAction precisionAction) {
        this.precisionAction = precisionAction;
        this.valuefield = valuefield;
    }

    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        final ObjectTypeBuilder builder = new ObjectTypeBuilder("tmp");
        Integer precision = null;
        // A null action, or one not yet accepted, leaves precision null and falls back to the
        // field's precision; once the user accepts 2, values print with precision 2.
        if (precisionAction != null) {
            precision = precisionAction.getPrecision();
        }
        DoubleField modifiedField = FieldFactory.init(builder, "tmp", "tmp").asDouble(valuefield.getDoubleDisplayFormat().precision(precision == null ? getDefaultPrecision(valuefield) : precision));
        DoubleStringifier doubleStringifier = new DoubleStringifier(modifiedField);
        doubleStringifier.setConstantPrecision(true);
        return doubleStringifier.toString(mo.get(valuefield));
    }

    private int getDefaultPrecision(DoubleField valuefield) {
        return valuefield.getDoubleDisplayFormat().getPrecision();
    }
}
