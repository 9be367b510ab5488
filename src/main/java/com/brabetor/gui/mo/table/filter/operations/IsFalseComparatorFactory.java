/*
 * Builds the "is false" filter operation for boolean cells; it takes no operand, so its editor is
 * an empty panel named by field name plus index, like the other editors.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.JComponent;
import javax.swing.JPanel;

class IsFalseComparatorFactory implements ComparatorFactory {

    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JPanel jPanel = new JPanel();
        jPanel.setName(fieldOperand1.getName() + index);
        return jPanel;
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject mo, 
        final TableValueAccessor tableValueAccessor) {
        return mo1 -> {
            // A null cell counts as false, so rows with no value match here but not under the "is
            // true" operation.
            return tableValueAccessor.getValue(mo1) == null || Boolean.FALSE.equals(tableValueAccessor.getValue(mo1));
        };
    }
    
    public String toString() {
        return GUIResource.getGuiString("filter.text.false");
    };

}
