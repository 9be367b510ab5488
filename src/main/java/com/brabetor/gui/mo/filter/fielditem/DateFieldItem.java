/*
 * A field item for a date field that turns the operation combo and date editors into a constraint
 * factory. getConstraint checks its cases in order. DATE_IS uses the kind-of-date combo. The
 * check-date operand type wraps the operation and passes a single null operand. Every other case
 * takes its operands from getEditorValue and adds a second date for operations that count more
 * than one operand.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.CheckDateFilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class DateFieldItem extends FieldItem {
    private final MultiValueEditor multiValueEditor;
    private final EditorManager<DateComponent> editorManager;

    public DateFieldItem(DateField field, EditorManager editorManager, JComboBox operations,
                         FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, MultiValueEditor multiValueEditor, JCheckBox checkBox) {
        super((Field) field, operations, nameProvider, isBenchmarkFromPtfCharac, checkBox);
        this.multiValueEditor = multiValueEditor;
        this.editorManager = editorManager;
    }

    @Override
    protected Object getEditorValue() {
        // IN and NOT IN give the multi-value list. Otherwise a constant gives the first editor's
        // date, a characteristic gives the combo selection, and any other operand type gives null.
        if (Objects.equals(operations.getSelectedItem(), FilterOperation.IN) || Objects.equals(operations.getSelectedItem(), FilterOperation.NOT_IN)) {
            return multiValueEditor.getValues();
        }
        if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CONSTANT)) {
            return editorManager.getFirstEditor().getDate();
        } else if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CHARACTERISTIC)) {
            return editorManager.getCharacteristicEditor().getSelectedItem();
        }
        return null;
    }

    @Override
    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        FilterOperation operation = (FilterOperation) operations.getSelectedItem();
        if(FilterOperation.DATE_IS.equals(operation)){
            Object selectedItem = editorManager.getKindOfDateComboBox().getSelectedItem();
            // This case passes SourceProvider.NULL instead of the given provider. Because the
            // factory is built directly, the condition check box is not applied.
            return new SimpleFilterConstraintFactory(field, operation, nameProvider, isBenchmarkFromPtfCharac(), moSet, SourceProvider.NULL, new Object[]{selectedItem});
        }
        if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(),OperandType.WITH_CHECK_DATE)) {
            CheckDateFilterOperation checkDateFilterOperation = new CheckDateFilterOperation();
            checkDateFilterOperation.setOperation(operation);
            // The wrapped operation goes through getConstraintFactory, so a visible condition
            // check box can still wrap it. The operand array holds a single null.
            return getConstraintFactory(moSet, sourceProvider, checkDateFilterOperation, new Object[]{null});
        }

        Object firstOperand = getEditorValue();
        // Unlike the base item, CHANGE is also accepted with a null first operand, along with the
        // two null checks.
        if (firstOperand != null
                || Objects.equals(operation, FilterOperation.IS_NOT_NULL)
                || Objects.equals(operation, FilterOperation.IS_NULL)
                || Objects.equals(operation, FilterOperation.CHANGE)) {
            // For an operation counting two operands, a first date d1 and a second date d2 give
            // {d1, d2}. An empty second editor returns null, so the constraint is dropped rather
            // than built with one operand.
            if(operation != null && operation.countOperands() > 1) {
                Object secondOperand = editorManager.getSecondEditor().getDate();
                if(secondOperand == null) {
                    return null;
                }
                return getConstraintFactory(moSet, sourceProvider, operation, new Object[] {firstOperand, secondOperand});
            }
            return getConstraintFactory(moSet, sourceProvider, operation, new Object[] {firstOperand});
        }
        return null;
    }
}
