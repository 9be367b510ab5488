/*
 * Turns a field value into the text stored in audit columns. visitField stores the value and
 * resets the result, then lets the field dispatch to the visit method for its type, which sets
 * stringifyedValue. If the result stays null, the caller gets an empty string. Because the value
 * and the result are instance fields, an instance can handle only one call at a time.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.BooleanStringifier;

import java.util.Date;
import java.util.Locale;

public class StringifyFieldValueForAuditVisitor implements FieldVisitor {

    private final BooleanStringifier booleanStringifier = new BooleanStringifier();
    /**
     * Per-call state, written by visitField and read by the visit methods.
     */
    private Object value;
    private String stringifyedValue;

    public StringifyFieldValueForAuditVisitor() {
        Locale defaultLocale = Locale.getDefault();
        // The default locale is read once, so later changes to it do not affect this instance's
        // boolean text.
        booleanStringifier.localise(defaultLocale);
    }

    /**
     * Format this field and calls safeVisit on this field. If this field is unset, an empty string is
     * returned.
     *
     * @param field the field to stringify
     * @param value value of the field
     * @return a string representation of the field. If the field is unset, an empty string is returned.
     */
    public String visitField(Field field, Object value) {
        this.value = value;
        this.stringifyedValue = null;

        field.safeVisitField(this);

        if (stringifyedValue == null) {
            return "";
        } else {
            return stringifyedValue;
        }
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        // Date-time fields go through formatTime; plain date fields go through format.
        if (field.isDateTime()) {
            this.stringifyedValue = DateUtils.formatTime((Date) value);
        } else {
            this.stringifyedValue = DateUtils.format((Date) value);
        }
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        this.stringifyedValue = booleanStringifier.toString(value);
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        // Integer, short, string, link, long and long-link values all use Stringifier.TO_STRING.
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }

    @Override
    public void visitString(StringField field) throws Exception {
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        // A float field accepts a Float or a Double value; any other non-null type fails the cast
        // with a ClassCastException.
        if (value instanceof Float) {
            this.stringifyedValue = DoubleUtils.toString((Float) value);
        } else {
            this.stringifyedValue = DoubleUtils.toString((Double) value);
        }
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        // Unlike the float path, doubles pass a second argument, 13, to DoubleUtils.toString.
        this.stringifyedValue = DoubleUtils.toString((Double) value, 13);
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        this.stringifyedValue = Stringifier.TO_STRING.toString(value);
    }
}
