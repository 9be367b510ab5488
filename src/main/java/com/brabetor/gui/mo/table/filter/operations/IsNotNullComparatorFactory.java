/*
 * Builds the "is not null" filter operation, which takes no operand; its predicate is the exact
 * negation of the "is null" one.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.JComponent;
import javax.swing.JPanel;

class IsNotNullComparatorFactory implements ComparatorFactory{

    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        // Unlike the other operand-less operations, this empty panel gets no name and uses neither
        // the field nor the index.
        return new JPanel();
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject mo,
            final TableValueAccessor tableValueAccessor) {
        return mo1 -> {
            return tableValueAccessor.getValue(mo1) != null;
        };
    }
    
    public String toString() {
        return GUIResource.getGuiString("filter.text.not.null");
    };

}
