/*
 * Reads the long filter row's single numeric editor. When the input validates, the value is cast
 * from double to long and boxed; otherwise null is returned. Only getEditorValue is overridden, so
 * FieldItem builds the constraint.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Field item for LongField.
 *
 */
public class LongFieldItem extends FieldItem {

    private final EditorManager<GUINumericField> editorManager;

    public LongFieldItem(LongField field, EditorManager editors, JComboBox operations, FieldNameProvider fieldNameProvider, boolean isBenchmarkFromPtfCharac, JCheckBox conditionCheckBox) {
        super(field, operations, fieldNameProvider, isBenchmarkFromPtfCharac, conditionCheckBox);
        this.editorManager = editors;
    }

    @Override
    protected Object getEditorValue() {
        Object firstValue = null;
        GUINumericField firstEditor = editorManager.getFirstEditor();
        if(firstEditor.validateInput()) {
            double val = firstEditor.getValue();

            // The cast truncates toward zero, e.g. 12.7 becomes 12. A double cannot hold every
            // long exactly, so typed values above 2^53 may come back rounded.
            firstValue = Long.valueOf((long) val);

        }
        return firstValue;
    }
}
