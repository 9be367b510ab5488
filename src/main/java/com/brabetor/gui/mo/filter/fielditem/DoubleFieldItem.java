/*
 * A field item for a numeric field. It takes its editors from the editor manager once, at
 * construction, and builds one or two operands from them. getConstraint gathers the operands
 * through getOperands and returns null when they are incomplete. Otherwise it delegates to
 * getConstraintFactory, which a subclass can override to change how the factory is built.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

public class DoubleFieldItem extends FieldItem {
    private final JFormattedTextField editor;
    private final JFormattedTextField secondEditor;
    private final JComboBox operandTypeCombo;
    private final JComboBox characteristicEditor;

    public DoubleFieldItem(DoubleField field, EditorManager<JFormattedTextField> editorManager, FieldNameProvider nameProvider,
            boolean isBenchmarkFromPtfCharac, JCheckBox conditionCheckBox) {
        // The operation combo comes from the editor manager rather than from a separate argument,
        // as it does in the other items.
        super((Field) field, editorManager.getOperatorComboBox(), nameProvider, isBenchmarkFromPtfCharac, conditionCheckBox);
        editor = editorManager.getFirstEditor();
        secondEditor = editorManager.getSecondEditor();
        operandTypeCombo = editorManager.getOperandTypeCombo();
        characteristicEditor = editorManager.getCharacteristicEditor();
    }

    @Override
    protected Object getEditorValue() {
        // The operand type is compared by identity. Every non-constant type, indicator included,
        // reads the characteristic combo.
        if (OperandType.CONSTANT == operandTypeCombo.getSelectedItem()) {
            return editor.getValue();
        } else {
            return characteristicEditor.getSelectedItem();
        }
    }

    @Override
    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        FilterOperation operation = (FilterOperation) operations.getSelectedItem();
        Object[] operands = getOperands();
        if (operands == null) {
            return null;
        }
        return getConstraintFactory(moSet, sourceProvider, operation, operands);
    }

    private Object[] getOperands() {
        Object firstOperand = getEditorValue();
        final FilterOperation operation = (FilterOperation) operations.getSelectedItem();
        // A null first operand is allowed only for IS_NULL, IS_NOT_NULL and CHANGE; for those, a
        // single-operand operation yields {null}.
        if (firstOperand == null && !FilterOperation.IS_NOT_NULL.equals(operation)
                && !FilterOperation.IS_NULL.equals(operation)
                && !FilterOperation.CHANGE.equals(operation)) {
            return null;

        }
        List<Object> operands = new ArrayList<>();
        operands.add(firstOperand);
        // For an operation counting two operands, 1.0 and 2.0 give {1.0, 2.0}. An empty second
        // editor returns null, so the whole constraint is dropped. Operations with one operand
        // yield just {first}.
        if (operation != null && operation.countOperands() > 1) {
            Object secondOperand = secondEditor.getValue();
            if (secondOperand == null) {
                return null;
            }
            operands.add(secondOperand);
        }
        return operands.toArray();
    }

    public String getFieldName() {
        return field.getName();
    }

    /**
     * Package-visible, so a subclass can use it to decide whether a ratio applies.
     */
    boolean isIndicatorOperand() {
        return Objects.equals(operandTypeCombo.getSelectedItem(), OperandType.INDICATOR);
    }
}
