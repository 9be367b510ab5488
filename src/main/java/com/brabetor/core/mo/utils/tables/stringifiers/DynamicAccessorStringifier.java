/*
 * Column stringifier for values computed by a DynamicAccessor: the lambda fetches the value for
 * each row and formats it by its runtime type.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;

import java.util.Date;

class DynamicAccessorStringifier extends AbstractTableModelStringifiers {
    DynamicAccessorStringifier(DynamicAccessor dynamicAccessor, OpStringifierProperties properties) {
        super(dynamicAccessor, getMoStringifier(dynamicAccessor, properties));
    }

    private static MoStringifier getMoStringifier(DynamicAccessor dynamicAccessor, OpStringifierProperties properties) {
        return (mo, moSet) -> {
            Object value = dynamicAccessor.getValue(mo, moSet);
            if (value == null) {
                return "";
            }
            // Dates use the set's current locale, doubles use the SIMPLE format with the given
            // properties, anything else uses toString, and null becomes an empty string.
            if (value instanceof Date date) {
                return DateUtils.format(date, moSet.getCurrentLocale());
            }
            if (value instanceof Double) {
                // A new double stringifier is created for every double value rendered, since it is
                // built inside the lambda.
                Stringifier doubleStringifier = DoubleFormatStringifierUtils.createFormatStringifier(DoubleFormat.SIMPLE, properties);
                return doubleStringifier.toString(value);
            }
            return value.toString();
        };
    }
}
