/*
 * A field item for a link field in conditional rules. Without the characteristic option it always
 * yields a CHANGE constraint whose only operand is the threshold text. With the option, the
 * operand comes from one of three places: the multi-value editor for IN and NOT IN, the id value
 * of a chosen managed object for a constant, or the characteristic combo otherwise. The result
 * then passes through the base factory method, which applies any condition check box wrapping.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ConditionalRuleTypoFieldItem extends FieldItem {
    private final EditorManager<JMoComboBox> editorManager;
    private final JTextField thresholdTextField;
    private final MultiValueEditor multiValueEditor;
    private final boolean withCharacOption;

    public ConditionalRuleTypoFieldItem(final boolean withCharacOption, LinkField field,
            EditorManager editorManager, JComboBox operations, JTextField thresholdTextField,
            FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, MultiValueEditor multiValueEditor,
            JCheckBox conditionCheckBox) {
        super((Field) field, operations, nameProvider, isBenchmarkFromPtfCharac, conditionCheckBox);
        this.withCharacOption = withCharacOption;
        this.editorManager = editorManager;
        this.thresholdTextField = thresholdTextField;
        this.multiValueEditor = multiValueEditor;
    }

    @Override
    protected Object getEditorValue() {
        // IN and NOT IN are tested first, so they take the multi-value list whatever operand type
        // is selected.
        if (Objects.equals(operations.getSelectedItem(), FilterOperation.IN) || Objects.equals(operations.getSelectedItem(), FilterOperation.NOT_IN)) {
            return multiValueEditor.getValues();
        }
        if (withCharacOption
                && Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CONSTANT)) {
            // A constant operand is the id field value of the chosen object, not the object
            // itself. When no object is selected, null is returned.
            ManagedObject selectedMo = ((ManagedObject) editorManager.getFirstEditor().getSelectedItem());
            if (selectedMo == null) {
                return null;
            }
            Field keyField = selectedMo.getObjectType().getIdField();
            return selectedMo.get(keyField);
        }
        return editorManager.getCharacteristicEditor().getSelectedItem();
    }

    @Override
    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        FilterOperation operation = (FilterOperation) operations.getSelectedItem();
        // In this branch the selected operation is ignored and CHANGE is used. The threshold text
        // is null when its field is hidden. The factory is built directly, so the condition check
        // box is not applied.
        if (!withCharacOption) {
            String text = null;
            if (thresholdTextField.isVisible()) {
                text = thresholdTextField.getText();
            }
            return new SimpleFilterConstraintFactory(field, FilterOperation.CHANGE,
                    nameProvider, isBenchmarkFromPtfCharac(), moSet, sourceProvider, new Object[] {text});
        }

        Object editorValue = getEditorValue();
        // A null operand passes only for IS_NULL and IS_NOT_NULL. For example, a constant operand
        // with no object selected under any other operation returns null, so no constraint is
        // added.
        if (editorValue != null || FilterOperation.IS_NOT_NULL.equals(operation) || FilterOperation.IS_NULL.equals(operation)) {
            return getConstraintFactory(moSet, sourceProvider, operation, new Object[] {editorValue});
        } else {
            return null;
        }

    }
}
