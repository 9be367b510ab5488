/*
 * The base for filter field items. Each subclass supplies its operand through getEditorValue, and
 * getConstraint combines it with the operation selected in the combo to make a constraint factory.
 * getConstraintFactory is the shared point where factories are built: it wraps the operation in a
 * condition operation when a visible condition check box exists, and otherwise builds a simple
 * factory. Fields are package-visible so subclasses in this package read them directly.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConditionFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.gui.mo.filter.filteroperation.ConditionFilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public abstract class FieldItem {
    final Field field;
    final FieldNameProvider nameProvider;
    final JComboBox operations;
    private final boolean isBenchmarkFromPtfCharac;
    private final JCheckBox conditionCheckBox;

    FieldItem(final Field field, final JComboBox operations, FieldNameProvider nameProvider,
            boolean isBenchmarkFromPtfCharac, final JCheckBox conditionCheckBox) {
        this.field = field;
        this.operations = operations;
        this.nameProvider = nameProvider;
        this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
        this.conditionCheckBox = conditionCheckBox;
    }

    boolean isBenchmarkFromPtfCharac() {
        return isBenchmarkFromPtfCharac;
    }

    @Override
    public String toString() {
        // Newlines in the localized name are turned into spaces so the name shows on one line in
        // combos.
        return nameProvider.getLocalizedName(field, true).replaceAll("\n"," ");
    }

    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        Object editorValue = getEditorValue();
        FilterOperation operation = (FilterOperation) operations.getSelectedItem();
        // A null operand drops the constraint unless the operation is a null check. When no
        // operation is selected, the factory is still built with {null} even for a null operand.
        if (editorValue == null && operation != null &&
                !operation.equals(FilterOperation.IS_NOT_NULL) && !operation.equals(FilterOperation.IS_NULL)) {
            return null;
        } else {
            return getConstraintFactory(moSet, sourceProvider, operation, new Object[] {editorValue});
        }
    }

    @NotNull
    ConstraintFactory getConstraintFactory(MoSet moSet, SourceProvider sourceProvider, FilterOperation operation,
                                            Object[] editorValue) {
        // The check box must exist and be visible; a hidden check box leads to a simple factory.
        // Its checked state is passed as the string "true" or "false".
        if (conditionCheckBox != null && conditionCheckBox.isVisible()) {
            String conditionIsSelected = Boolean.toString(conditionCheckBox.isSelected());
            ConditionFilterOperation conditionFilterOperation = new ConditionFilterOperation();
            conditionFilterOperation.setOperation(operation);
            return new ConditionFilterConstraintFactory(field, conditionFilterOperation, conditionIsSelected,
                    nameProvider, isBenchmarkFromPtfCharac(), moSet, sourceProvider, editorValue);
        }
        return new SimpleFilterConstraintFactory(field, operation, nameProvider,
                isBenchmarkFromPtfCharac(), moSet, sourceProvider,  editorValue);
    }

    protected abstract Object getEditorValue();

    public Field getField(){
        return field;
    }
}
