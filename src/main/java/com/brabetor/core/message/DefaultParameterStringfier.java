/*
 * Wraps one serializable value as a message parameter. get formats it for the requested locale,
 * visit sends the visitor to its simple-field case, and equality and hash follow the value alone.
 */
package com.brabetor.core.message;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * Message parameter holding a plain value (text, number...). Decimal numbers and dates are
 * formatted for the locale, any other value is shown through its toString.
 */
public class DefaultParameterStringfier implements MessageParameterStringfier {

    private final Serializable value;

    public DefaultParameterStringfier(Serializable value) {
        this.value = value;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public String get(ParamResolver resolver, Locale locale, MessageParamStringifier messageParamStringifier) {
        if (value == null) {
            return NULL_VALUE;
        }
        // Doubles and dates are tested before the toString fallback, so only those two types get
        // locale formatting; an Integer 3, for example, shows as 3 in every locale.
        if (value instanceof Double) {
            return DoubleUtils.toString((Double) value, locale);
        }
        if (value instanceof Date) {
            return DateUtils.format((Date) value, locale);
        }
        return value.toString();
    }

    @Override
    public void visit(MessageFieldStringifierVisitor visitor) throws Exception {
        visitor.acceptSimpleField(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultParameterStringfier)) return false;

        DefaultParameterStringfier that = (DefaultParameterStringfier) o;
        // A null value equals only another null value, and both hash to 0.
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
