/*
 * Builds a less-or-equal filter operator for a table filter row, using one parameter and ignoring
 * the second operand. getEditor gives a single input component for the first operand. getMoFilter
 * captures the parameter from that field of the parameter object and returns a predicate that
 * reads each row's value through the accessor. Numeric fields compare as doubles, date fields use
 * DateUtils, and any other field type yields MoFilter.NONE.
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
import com.brabetor.gui.mo.JMoEditorFactory;

import java.util.Date;

import javax.swing.JComponent;

/**
 * This is the inclusive less-or-equal operator. The strict version is a separate factory.
 */
class LesserComparatorFactory implements ComparatorFactory {


    /**
     * The index suffix keeps editor names unique when several filter rows use the same field, e.g.
     * "qty" at index 0 gives "qty0".
     */
    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JComponent editor = editorFactory.getEditor(fieldOperand1);
        editor.setName(fieldOperand1.getName() + index);
        return editor;
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject paramValueMo, 
        final TableValueAccessor tableValueAccessor) {
    
        if (fieldOperand1 instanceof AbstractDecimalField
            || fieldOperand1 instanceof IntegerField
            || fieldOperand1 instanceof ShortField
            || fieldOperand1 instanceof LongField) {
            // The parameter is captured once here, so the returned filter does not see later edits
            // to the parameter object.
            final Number param = (Number) paramValueMo.get(fieldOperand1);
            return mo -> {
                Number value = (Number) tableValueAccessor.getValue(mo);
                if (value == null) {
                    return false;
                }
                // A null parameter or a null row value matches nothing.
                if (param == null) {
                    return false;
                }
                // Values are compared as doubles, so 3 matches a parameter of 3.0.
                return value.doubleValue() <= param.doubleValue();
            };
        } else if (fieldOperand1 instanceof DateField) {
            // The date parameter is likewise captured once when the filter is built.
            final Date param = (Date) paramValueMo.get(fieldOperand1);
            return mo -> {
                Date value = (Date) tableValueAccessor.getValue(mo);
                // Null handling for dates is left entirely to DateUtils.
                return DateUtils.isBefore(value, param) || DateUtils.equals(value, param);
            };
        } else {
            // Non-number and non-date fields get the shared no-op filter instead of an error.
            return MoFilter.NONE;
        }
    }
    
    /**
     * The label is a fixed symbol, not a localized resource string.
     */
    public String toString() {
        return "\u2264";
    };

}
