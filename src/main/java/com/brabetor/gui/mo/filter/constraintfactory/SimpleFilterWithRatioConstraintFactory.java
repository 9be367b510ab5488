/*
 * Extends the simple filter constraint factory so that the constraint carries a ratio term. The
 * text shown for the constraint is the parent's text with " * " and the ratio text added at the
 * end. The ratio text is also kept for later reading. The source provider is given to the parent
 * and also stored here, and the getter override returns it.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

public class SimpleFilterWithRatioConstraintFactory extends SimpleFilterConstraintFactory {
    private final SourceProvider sourceProvider;
    private final String ratioTextField;

    public SimpleFilterWithRatioConstraintFactory(Field field, FilterOperation operation,
            FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, MoSet moSet,
            SourceProvider sourceProvider, Object[] operands, String ratioTextField) {
        super(field, operation, nameProvider, isBenchmarkFromPtfCharac, moSet, sourceProvider, operands);
        this.sourceProvider = sourceProvider;
        this.ratioTextField = ratioTextField;
    }

    @Override
    public String display() {
        // If the parent displays A and the ratio text is 0.5, the result is "A * 0.5"; the ratio
        // text is appended as given, even when it is empty.
        String toDisplay = super.display();
        return toDisplay + " * " + ratioTextField;
    }

    public String getRatio() {
        return ratioTextField;
    }

    @Override
    public SourceProvider getSourceProvider() {
        return sourceProvider;
    }
}
