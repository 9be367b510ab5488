/*
 * Supplies the string filter row's operand to FieldItem. The source is chosen by the selected
 * operation and the operand type: the multi-value editor's values for IN and NOT_IN, the text
 * field's content for constants and for LIKE and NOT_LIKE, and the selected characteristic
 * otherwise.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Field item for StringField.
 *
 */
public class TextFieldItem extends FieldItem {

    private final MultiValueEditor multiValueEditor;
    private final EditorManager<JTextField> editorManager;

    public TextFieldItem(StringField field, EditorManager editors, JComboBox operations, FieldNameProvider fieldNameProvider, boolean isBenchmarkFromPtfCharac, MultiValueEditor multiValueEditor, JCheckBox conditionCheckBox) {
        super(field, operations, fieldNameProvider, isBenchmarkFromPtfCharac, conditionCheckBox);
        this.multiValueEditor = multiValueEditor;
        this.editorManager = editors;
    }

    @Override
    protected Object getEditorValue() {
        Object firstValue;
        // IN and NOT_IN are tested first, so they use the multi-value editor whatever the
        // operand-type combo shows.
        if (Objects.equals(operations.getSelectedItem(), FilterOperation.IN) || Objects.equals(operations.getSelectedItem(), FilterOperation.NOT_IN)) {
            firstValue = multiValueEditor.getValues();
        } else {
            // LIKE and NOT_LIKE always take the typed pattern, even when the operand type is not
            // CONSTANT; Objects.equals keeps a null selection from throwing.
            if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CONSTANT) || Objects.equals(operations.getSelectedItem(), FilterOperation.LIKE)
                    || Objects.equals(operations.getSelectedItem(), FilterOperation.NOT_LIKE)) {
                // getText returns the raw content, so an empty field gives an empty string rather
                // than null.
                firstValue = editorManager.getFirstEditor().getText();
            } else {
                firstValue = editorManager.getCharacteristicEditor().getSelectedItem();
            }
        }
        return firstValue;
    }
}
