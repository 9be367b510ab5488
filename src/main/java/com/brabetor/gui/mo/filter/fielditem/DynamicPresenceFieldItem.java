/*
 * A numeric field item that adds a ratio. When the operand type is indicator and a visible ratio
 * text field exists, it wraps the operation in a ratio operation and builds a factory that carries
 * the ratio text. Otherwise it defers to the numeric item. Because no condition check box is
 * passed, that fallback always yields a simple constraint factory.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterWithRatioConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.RatioFilterOperation;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

public class DynamicPresenceFieldItem extends DoubleFieldItem {
    private final JTextField ratioTextField;

    public DynamicPresenceFieldItem(DoubleField field, EditorManager<JFormattedTextField> editorManager,
                                    FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, JTextField ratioTextField) {
        super(field, editorManager, nameProvider, isBenchmarkFromPtfCharac, null);
        this.ratioTextField = ratioTextField;
    }

    @Override
    ConstraintFactory getConstraintFactory(MoSet moSet, SourceProvider sourceProvider,
                                            FilterOperation operation, Object[] editorValue) {
        // All three conditions must hold. The ratio text is passed exactly as typed, possibly
        // empty. Operands still come from the parent's getOperands, so an incomplete operand set
        // returns null before this method is reached.
        if (isIndicatorOperand() && ratioTextField != null && ratioTextField.isVisible()) {
            RatioFilterOperation ratioFilterOperation = new RatioFilterOperation();
            ratioFilterOperation.setOperation(operation);

            return new SimpleFilterWithRatioConstraintFactory(field, ratioFilterOperation, nameProvider,
                    isBenchmarkFromPtfCharac(), moSet, sourceProvider, editorValue, ratioTextField.getText());
        }
        return super.getConstraintFactory(moSet, sourceProvider, operation, editorValue);
    }

    /**
     * Unlike getConstraintFactory, this check does not look at visibility, so an empty ratio field
     * that is hidden still counts as incomplete.
     */
    public boolean isNotComplete() {
        // An indicator operand is incomplete when a ratio field exists and its text is empty.
        return isIndicatorOperand() && ratioTextField != null && ratioTextField.getText().isEmpty();
    }
}
