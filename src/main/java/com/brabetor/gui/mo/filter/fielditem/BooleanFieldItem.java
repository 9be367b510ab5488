/*
 * A field item for a boolean field. Its operand is either the value of a boolean wrapper chosen in
 * the constant combo or the selection in the characteristic combo. Turning that operand into a
 * constraint is left to the base item.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.gui.mo.filter.BooleanValue;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class BooleanFieldItem extends FieldItem {
    private final EditorManager<JComboBox> editorManager;

    public BooleanFieldItem(BooleanField field, EditorManager editorManager, JComboBox operations,
            FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, JCheckBox checkBox) {
        super((Field) field, operations, nameProvider, isBenchmarkFromPtfCharac, checkBox);
        this.editorManager = editorManager;
    }

    @Override
    protected Object getEditorValue() {
        // With a constant operand type, the selected wrapper is unwrapped to its value. Any other
        // operand type falls back to the characteristic combo. If that combo's selection is null,
        // the base getConstraint returns null unless the operation is a null check.
        if (Objects.equals(editorManager.getOperandTypeCombo().getSelectedItem(), OperandType.CONSTANT)) {
            return ((BooleanValue) editorManager.getFirstEditor().getSelectedItem()).getValue();
        }
        return editorManager.getCharacteristicEditor().getSelectedItem();
    }

}
