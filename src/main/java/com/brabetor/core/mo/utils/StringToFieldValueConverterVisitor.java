/*
 * Turns a single string into the typed Java value that a metamodel field expects, by double
 * dispatch. getTypedValue builds a visitor holding the string, and the field calls back the visit
 * method for its own kind. That method hands a parsing lambda to convert, which stores the result
 * in convertedValue for the caller to read. A null input, or the text "null" in any case, becomes
 * null for every field kind before any parsing runs.
 */
package com.brabetor.core.mo.utils;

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

/**
 * The StringToFieldValueConverterVisitor takes a string value in parameter of this api.
 * prior to being called, the visitor should know the type of the field to process the text processing operations.
 */
public class StringToFieldValueConverterVisitor implements FieldVisitor {

    /**
     * Input text fixed at construction; one visitor converts one string, so getTypedValue builds a
     * new instance per value.
     */
    private final String value;
    /**
     * Result of the visit; it stays null until a visit method runs, and is also null for null or
     * "null" input.
     */
    protected Object convertedValue;

    /**
     * @param value      value to process
     * @param modelField Type of the field we want to convert the string into.
     * @return the converted value
     */
    public static Object getTypedValue(String value, Field modelField) {
        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
        // Dispatches to the visit method matching the field's kind; this method does not catch
        // parse failures such as a NumberFormatException raised inside convert.
        modelField.safeVisitField(visitor);
        return visitor.convertedValue;
    }


    /**
     * @param value String representation.
     */
    public StringToFieldValueConverterVisitor(String value) {
        this.value = value;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        convert(() -> {
            if (field.isDateTime()) {
                return DateUtils.parseTime(value);
            }
            return DateUtils.parse(value);
        });
    }


    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        // Only "true" or "1", ignoring case, give TRUE; any other text, such as "yes" or "0",
        // gives FALSE rather than an error.
        convert(() -> "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value) ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        convert(() -> Integer.parseInt(value));
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        convert(() -> Short.parseShort(value));
    }

    @Override
    public void visitString(StringField field) throws Exception {
        convert(() -> value);
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        convert(() -> Float.parseFloat(value));
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        convert(() -> Double.parseDouble(value));
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        // Link values are parsed as int ids, while visitLongLink parses long ids.
        convert(() -> Integer.parseInt(value));
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        convert(() -> Long.parseLong(value));
    }

    @Override
    public void visitLongLink(LongLinkField linkField) throws Exception {
        convert(() -> Long.parseLong(value));
    }

    public Object getConvertedValue() {
        return convertedValue;
    }

    private void convert(Functor functor) {
        // The null check runs before the functor, so parsers never see null; for example, "NULL"
        // for an IntegerField yields null rather than a NumberFormatException.
        if (value == null || "null".equalsIgnoreCase(value)) {
            convertedValue = null;
            return;
        }
        convertedValue = functor.process();
    }


    /**
     * Deferred conversion step, so that convert can skip parsing for null input.
     */
    interface Functor {

        Object process();

    }

}
