/*
 * Turns the text of a filter editor into a value of the field's data type. The data type is first
 * mapped to a field type, and that field type drives a StringToValueVisitor that parses the text.
 * For double fields displayed as base points or percent, the parsed number is then scaled back to
 * its stored form.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.metamodel.utils.StringToValueVisitor;
import com.brabetor.core.util.DoubleUtils;

import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class NumberStringifier {

    /**
     * Divisors that turn base-point or percent input back into the stored value.
     */
    private static final Double BASE_POINT_FACTOR = 10000D;
    private static final Double PERCENT_FACTOR = 100D;

    static Object stringToValue(JTextField textField, Field valueField) {
        String value = textField.getText();
        DataType dataType = valueField.getDataType();
        TFieldTypeType.FieldTypeForDataTypeVisitor typeVisitor = new TFieldTypeType.FieldTypeForDataTypeVisitor();
        dataType.safeVisit(typeVisitor);
        StringToValueVisitor stringToValueVisitor = new StringToValueVisitor(value);
        TFieldTypeType.visit(typeVisitor.getTFieldType(), stringToValueVisitor);
        Object output = stringToValueVisitor.getOutput();
        return formatDoubleValueIfNeeded(valueField, output);
    }

    @Nullable
    private static Object formatDoubleValueIfNeeded(Field valueField, Object output) {
        if (valueField instanceof DoubleField) {
            DoubleFormat doubleDisplayFormat = ((DoubleField) valueField).getDoubleDisplayFormat();
            if (doubleDisplayFormat.isBasePoint()) {
                output = DoubleUtils.divide((Double) output, BASE_POINT_FACTOR);
            }
            if (doubleDisplayFormat.isPercent()) {
                output = DoubleUtils.divide((Double) output, PERCENT_FACTOR);
            }
        }
        return output;
    }
}
