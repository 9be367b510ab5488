/*
 * Supplies the link-field filter row's operand and builds its constraint. The threshold text wins
 * whenever its field is visible; next comes the multi-value list for IN and NOT_IN, then the id of
 * the managed object chosen in the combo for constants, and otherwise the selected characteristic.
 * getConstraint always passes the selected operation with a one-element array holding that value.
 * Unlike the integer row, it makes no null check, so a null value still reaches
 * getConstraintFactory.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Field item for LinkField.
 *
 */
public class TypoFieldItem extends FieldItem {

    /**
     * Whether this field is visible, not the selected operation, decides whether its text becomes
     * the operand.
     */
    private final JTextField thresholdTextField;
    private final MultiValueEditor multiValueEditor;
    private final EditorManager<JComboBox> editorManager;

    public TypoFieldItem(LinkField linkField, EditorManager editors, JComboBox operations, JTextField thresholdTextField, FieldNameProvider editorDelegate, boolean isBenchmarkFromPtfCharac, MultiValueEditor multiValueEditor, JCheckBox conditionCheckBox) {
        super(linkField, operations, editorDelegate, isBenchmarkFromPtfCharac, conditionCheckBox);
        this.thresholdTextField = thresholdTextField;
        this.multiValueEditor = multiValueEditor;
        this.editorManager = editors;
    }

    @Override
    protected Object getEditorValue() {
        Object firstValue;
        // Visibility is tested first, so a shown threshold field overrides IN, NOT_IN and the
        // operand type.
        if (thresholdTextField.isVisible()) {
            firstValue = thresholdTextField.getText();
        } else if (Objects.equals(operations.getSelectedItem(), FilterOperation.IN) || Objects.equals(operations.getSelectedItem(), FilterOperation.NOT_IN)) {
            firstValue = multiValueEditor.getValues();
        } else {
            if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CONSTANT)) {
                // The constant editor is a combo of managed objects. Its selection is reduced to
                // the value of its type's id field, so the constraint compares identifiers rather
                // than objects.
                ManagedObject selectedMo = (ManagedObject) editorManager.getFirstEditor().getSelectedItem();
                // With nothing selected, the method returns null at once, before the object type
                // is read.
                if(selectedMo == null){
                    return null;
                }
                Field identifiantField = selectedMo.getObjectType().getIdField();
                return selectedMo.get(identifiantField);
            } else {
                firstValue = editorManager.getCharacteristicEditor().getSelectedItem();
            }
        }
        return firstValue;
    }

    @Override
    public ConstraintFactory getConstraint(MoSet contextMoSet, SourceProvider sourceProvider) {
        // Only one operand is ever passed, since this row has no second editor.
        return getConstraintFactory(contextMoSet, sourceProvider, (FilterOperation) operations.getSelectedItem(), new Object[] {getEditorValue()});
    }
}
