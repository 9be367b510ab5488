/*
 * Turns a string into a typed value for a field type: the visitor is dispatched on a
 * TFieldTypeType, and the result is read with getOutput. Numeric types give null for null input
 * and otherwise use the wrapper's valueOf, which throws NumberFormatException on text that is not
 * a number. Dates and timestamps both give java.sql.Date, or null for a string that
 * StringUtils.isEmptyString treats as empty.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;

import java.sql.Date;
import java.text.ParseException;

public class StringToValueVisitor implements TFieldTypeType.Visitor {
    /**
     * This stays the empty string for link types, whose visits set nothing.
     */
    Object output = "";
    private final String inputString;

    public StringToValueVisitor(String inputString) {
        this.inputString = inputString;
    }

    @Override
    public void visitLink() {

    }

    @Override
    public void visitInteger() {
        output = (inputString == null) ? null : Integer.valueOf(inputString);
    }

    @Override
    public void visitLong() {
        output = (inputString == null) ? null : Long.valueOf(inputString);
    }

    @Override
    public void visitLongLink() {

    }

    @Override
    public void visitDouble() {
        output = (inputString == null) ? null : Double.valueOf(inputString);
    }

    @Override
    public void visitFloat() {
        output = (inputString == null) ? null : Float.valueOf(inputString);
    }

    @Override
    public void visitShort() {
        output = (inputString == null) ? null : Short.valueOf(inputString);
    }

    @Override
    public void visitBoolean() {
        // Only "true", in any case and after trimming, gives TRUE; any other text gives FALSE.
        output = "true".equalsIgnoreCase(inputString.trim()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public void visitDate() {
        output = StringUtils.isEmptyString(inputString) ? null : new Date(DateUtils.parse(inputString).getTime());
    }

    @Override
    public void visitTimestamp() {
        try {
            output = StringUtils.isEmptyString(inputString) ? null : new Date(DateUtils.parseTime(inputString).getTime());
        } catch (RuntimeException e) {
            // Only a parse failure falls back to the date parser; any other failure is rethrown.
            if (e.getCause() instanceof ParseException) {
                // assume value string does not contain times, flow to date instead
                visitDate();
            } else {
                throw e;
            }
        }
    }

    @Override
    public void visitString() {
        output = inputString;
    }

    public Object getOutput() {
        return output;
    }
}
