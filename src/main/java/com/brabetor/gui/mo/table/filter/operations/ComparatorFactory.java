/*
 * Defines one filter operation: getEditor builds the component for entering its operand values,
 * and getMoFilter turns the values held in a parameter object into a predicate over table rows.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.JComponent;

public interface ComparatorFactory {
 

    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index);
    
    public MoFilter getMoFilter(Field fieldOperand1, Field fieldOperand2, ManagedObject filterParamValueMo, 
        TableValueAccessor tableValueAccessor);
    
   

}
