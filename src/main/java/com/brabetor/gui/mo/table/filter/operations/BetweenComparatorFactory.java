/*
 * Builds the "between" filter operation, which uses two operand fields as lower and upper bound.
 * getEditor lays out one editor per operand with a localized "and" label between them. getMoFilter
 * reads both bounds from the parameter object and returns a predicate that tests each row's value
 * against them. Numeric and date fields get their own predicates, and any other field kind yields
 * MoFilter.NONE.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;

import java.awt.Insets;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

@SuppressWarnings("serial")
class BetweenComparatorFactory implements ComparatorFactory {

    public JComponent getEditor(final Field fieldOperand1, Field fieldOperand2, final JMoEditorFactory editorFactory,
        int index) {

        final JComponent fieldOperand1Editor = editorFactory.getEditor(fieldOperand1);
        // Each editor is named by its field name plus the index, so field "price" at index 2 gives
        // "price2"; if both operand fields share a name, the two editors get the same name.
        fieldOperand1Editor.setName(fieldOperand1.getName() + index);
        final JComponent fieldOperand2Editor = editorFactory.getEditor(fieldOperand2);
        fieldOperand2Editor.setName(fieldOperand2.getName() + index);
        
        return GUIGridPanelBuilder.init().add(fieldOperand1Editor)
                                         .add(new JLabel(GUIResource.getGuiString("filter.and")), 1, new Insets(0, 0, 0, 0))
                                         .add(fieldOperand2Editor)
                                         .getFilledPanel();
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject paramValueMo,
        final TableValueAccessor tableValueAccessor) {
        
        // The branch is chosen by the kind of the first operand only, and the second operand's
        // value is cast to the same type, so it must hold the same kind of value or the cast
        // fails.
        if (fieldOperand1 instanceof AbstractDecimalField
            || fieldOperand1 instanceof IntegerField
            || fieldOperand1 instanceof ShortField
            || fieldOperand1 instanceof LongField) {
            // Bounds are read once, when the filter is built, so setting new values on the
            // parameter object later does not change this filter.
            Number param1 = (Number) paramValueMo.get(fieldOperand1);
            Number param2 = (Number) paramValueMo.get(fieldOperand2);
            return mo -> {
                Number value = (Number) tableValueAccessor.getValue(mo);
                if (value == null) {
                    return false;
                }
                if (param1 == null) {
                    return false;
                }
                if (param2 == null) {
                    return false;
                }
                // Both bounds are inclusive and compared as doubles: with bounds 2 and 5, a value
                // of 5 matches and 5.5 does not.
                return param1.doubleValue() <= value.doubleValue()
                    && value.doubleValue() <= param2.doubleValue();
            };

        } else if (fieldOperand1 instanceof DateField) {
            Date param1 = (Date) paramValueMo.get(fieldOperand1);
            Date param2 = (Date) paramValueMo.get(fieldOperand2);
            return mo -> {
                Date value = (Date) tableValueAccessor.getValue(mo);
                return DateUtils.isBetween(value, param1, param2);
            };

        } else {
            return MoFilter.NONE;
        }
    }
    
    public String toString() {
        return GUIResource.getGuiString("filter.text.between");
    };

}
