/*
 * Builds the inequality filter operation, with the same editor as the equality operation and a
 * predicate that negates its Utils.equals test.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.JComponent;

class NotEqualsComparatorFactory implements ComparatorFactory {

    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JComponent editor = editorFactory.getEditor(fieldOperand1);
        editor.setName(fieldOperand1.getName() + index);
        return editor;
    }

    /**
     * Returns a fixed symbol rather than a resource string.
     */
    public String toString() {
        return "\u2260";
    };
    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject filterParamValueMo, 
        final TableValueAccessor tableValueAccessor) {
        // Because this is a plain negation, exactly one of the equality and inequality filters
        // matches any given row; the parameter is read on every evaluation.
        return mo -> {
            return !Utils.equals(tableValueAccessor.getValue(mo), filterParamValueMo.get(fieldOperand1));
        };
    }


}
