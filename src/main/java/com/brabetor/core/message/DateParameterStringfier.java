/*
 * Wraps one date as a message parameter. get formats it for the requested locale or gives
 * NULL_VALUE for a null date, visit sends the visitor to its date case, and equality and hash
 * follow the date alone, so two parameters holding equal dates are interchangeable.
 */
package com.brabetor.core.message;

import com.brabetor.core.util.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Message parameter holding a date, shown in the short date format of the locale.
 */
public class DateParameterStringfier implements MessageParameterStringfier {

    private final Date date;

    public DateParameterStringfier(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String get(ParamResolver resolver, Locale locale, MessageParamStringifier messageParamStringifier) {
        if (date == null) {
            return NULL_VALUE;
        }
        return DateUtils.format(date, locale);
    }

    @Override
    public void visit(MessageFieldStringifierVisitor visitor) throws Exception {
        visitor.acceptDateField(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateParameterStringfier)) return false;

        DateParameterStringfier that = (DateParameterStringfier) o;
        // Two null dates are equal; a null date never equals a non-null one.
        return date != null ? date.equals(that.date) : that.date == null;
    }

    @Override
    public int hashCode() {
        return date != null ? date.hashCode() : 0;
    }
}
