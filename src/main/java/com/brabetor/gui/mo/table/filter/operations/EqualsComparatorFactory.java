/*
 * Builds the equality filter operation: one editor for the operand, and a predicate that compares
 * each row's value with the parameter via Utils.equals.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.JComponent;

class EqualsComparatorFactory implements ComparatorFactory {

    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JComponent editor = editorFactory.getEditor(fieldOperand1);
        editor.setName(fieldOperand1.getName() + index);
        return editor;
    }

    /**
     * Returns a fixed symbol rather than a resource string.
     */
    public String toString() {
        return "=";
    };
    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject filterParamValueMo, 
        final TableValueAccessor tableValueAccessor) {
        // The parameter is read on every evaluation rather than captured when the filter is built.
        return mo -> {
            return Utils.equals(tableValueAccessor.getValue(mo), filterParamValueMo.get(fieldOperand1));
        };
    }

}
