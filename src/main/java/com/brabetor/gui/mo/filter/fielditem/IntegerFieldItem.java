/*
 * Turns the integer filter row's editors into a constraint factory. getEditorValue takes either
 * the typed number or the selected characteristic, depending on the operand-type combo.
 * getConstraint checks how many operands the selected operation needs, reads the second numeric
 * editor when two are needed, and hands the values to getConstraintFactory from FieldItem.
 * getValue validates typed numbers and truncates them to int; invalid input becomes null, and
 * getConstraint then returns null except for IS_NULL and IS_NOT_NULL.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.jetbrains.annotations.Nullable;

/**
 * Field item for IntegerField.
 *
 */
public class IntegerFieldItem extends FieldItem {

    /**
     * Holds the two numeric editors plus the operand-type and characteristic combos; the second
     * editor is read only for operations with more than one operand.
     */
    private final EditorManager<GUINumericField> editorManager;

    public IntegerFieldItem(IntegerField field, EditorManager editors, JComboBox operations, FieldNameProvider fieldNameProvider, boolean isBenchmarkFromPtfCharac, JCheckBox conditionCheckBox) {
        super(field, operations, fieldNameProvider, isBenchmarkFromPtfCharac, conditionCheckBox);
        this.editorManager = editors;
    }

    @Override
    protected Object getEditorValue() {
        Object firstValue = null;

        // The == comparison matches only when the combo holds the OperandType.CONSTANT instance
        // itself; any other selection, including none, reads the characteristic combo.
        if (OperandType.CONSTANT == editorManager.getOperandTypeCombo().getSelectedItem()) {
            firstValue = getValue(editorManager.getFirstEditor());
        } else {
            firstValue = editorManager.getCharacteristicEditor().getSelectedItem();
        }
        return firstValue;
    }

    @Override
    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
        Object firstValue = getEditorValue();

        // A missing first value is accepted only for IS_NULL and IS_NOT_NULL, which take no
        // operand; every other operation returns null instead of a constraint.
        if (firstValue == null && !FilterOperation.IS_NOT_NULL.equals(selectedOperation) && !FilterOperation.IS_NULL.equals(selectedOperation)) {
            return null;
        }
        // A null operation takes the single-operand branch. Two-operand operations read the second
        // value from the second numeric editor, which is always read as a constant whatever the
        // operand-type combo shows.
        if (selectedOperation != null && selectedOperation.countOperands() > 1) {
            Object secondValue = getValue(editorManager.getSecondEditor());
            if (secondValue == null) {
                return null;
            }
            return getConstraintFactory(moSet, sourceProvider, selectedOperation, new Object[]{firstValue, secondValue});
        } else {
            return getConstraintFactory(moSet, sourceProvider, selectedOperation, new Object[]{firstValue});
        }
    }

    @Nullable
    private Object getValue(GUINumericField field) {
        Object currentFirstValue;
        if(field.validateInput()) {
            double val = field.getValue();

            // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3; doubles beyond
            // the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
            currentFirstValue = Integer.valueOf((int) val);

        } else {
            currentFirstValue = null;
        }
        return currentFirstValue;
    }

}
