/*
 * Formats one decimal field of an object, building a new format stringifier on every call from the
 * properties that getProperties picks. The two constructors decide which precision source applies:
 * one sets the external precision and leaves the manager null, the other does the reverse. When
 * the manager gives nothing for the field, the fallback uses the field's own precision and the
 * default locale's decimal separator.
 */
package com.brabetor.gui.mo.table.utils;

import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;

import java.text.DecimalFormatSymbols;

/**
 * Tells the value of a decimal field in the display format of the field, with a precision the user
 * can change: either an external precision added to the precision of the format, or the
 * properties a precision manager holds for the field. The precision is read at each call.
 */
public class DoubleWithPrecisionManagerStringifier implements MoStringifier {

    private final AbstractDecimalField field;
    private final OpStringifierProperties.ExternalPrecision externalPrecision;
    /**
     * Null when built with an external precision, so getProperties goes straight to the fallback.
     */
    private final PrecisionFromPropertiesManager precisionManager;

    public DoubleWithPrecisionManagerStringifier(final AbstractDecimalField field,
                                                 final OpStringifierProperties.ExternalPrecision externalPrecision) {
        this.field = field;
        this.externalPrecision = externalPrecision;
        this.precisionManager = null;
    }

    public DoubleWithPrecisionManagerStringifier(final AbstractDecimalField field,
                                                 final PrecisionFromPropertiesManager precisionManager) {
        this.field = field;
        this.externalPrecision = null;
        this.precisionManager = precisionManager;
    }

    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // A null object and a null field value both give the empty string, so the formatter never
        // receives null.
        final Object value = mo == null ? null : mo.get(field);
        if (value == null) {
            return "";
        }
        return DoubleFormatStringifierUtils.createFormatStringifier(field, getProperties()).toString(value);
    }

    private OpStringifierProperties getProperties() {
        if (precisionManager != null) {
            final OpStringifierProperties properties = precisionManager.getVisibleStringifierProperties(field);
            // A null answer from the manager falls through to the default properties instead of
            // failing.
            if (properties != null) {
                return properties;
            }
        }
        final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        final int precision = field.getPrecision();
        if (externalPrecision != null) {
            // The external precision is passed together with a Floor rule; without it, the
            // two-argument properties below keep only the field's precision and the separator.
            return new OpStringifierProperties(precision, decimalSeparator, new OpStringifierProperties.Floor(),
                    externalPrecision);
        }
        return new OpStringifierProperties(precision, decimalSeparator);
    }
}
