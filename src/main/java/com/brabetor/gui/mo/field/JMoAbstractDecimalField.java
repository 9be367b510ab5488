/*
 * Decimal variant of the numeric field: installs the formatter factory built from the metamodel
 * field's DoubleFormat, so text is shown scaled while the managed object keeps the unscaled
 * fraction.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * base field for fields displaying double
 */
@SuppressWarnings("unchecked")
public abstract class JMoAbstractDecimalField extends JMoAbstractNumericField {

    Double delta;

    JMoAbstractDecimalField(AbstractDecimalField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {
        super(field, selectionHandler, moSet, isGraphicalReadOnly);
        // Installed after the superclass constructor has registered its listeners.
        this.setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(field));
    }

    void setDelta(Double delta) {
        this.delta = delta;
    }
}
