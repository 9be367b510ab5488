/*
 * Turns a double field of a managed object into text through a DoubleStringifier built from that
 * same field, and prints a null value as zero.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.stringifier.DoubleStringifier;

class TenorValueStringifier implements MoStringifier {
    private final DoubleField field;
    private final DoubleStringifier doubleStringifier;

    TenorValueStringifier(DoubleField field) {
        doubleStringifier = new DoubleStringifier(field);
        this.field = field;
    }

    @Override 
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // The cast to Field selects the get(Field) overload. The moSet argument is not used.
        Double value = (Double) mo.get((Field) field);
        if (value == null) {
            // A missing value goes through the same stringifier as 0.0, so an empty field and a
            // real zero produce the same text.
            value = 0.00;
        }
        return doubleStringifier.toString(value);
    }
}
